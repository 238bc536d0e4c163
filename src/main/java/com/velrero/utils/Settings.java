/*
 * Settings screen built from its own layout, where four text views act as buttons whose tag
 * records what the next click does. onCreateView reads the sign-in state, the notification flag
 * and the current locale to pick each label and tag, then wires the clicks. Those clicks sign in
 * or out, toggle notifications, sync, and switch between English and Tamil. Signing out clears
 * stored login data from the "MyPref" and "UserName" preference files and recreates the activity.
 * A language change restarts ThirdActivity so its screens reload with the new strings.
 */
package com.velrero.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrero.R;
import com.velrero.SigninActivity;
import com.velrero.ThirdActivity;
import com.velrero.VendharApp;

import java.util.Locale;

public class Settings extends PreferenceFragment {

	TextView login, sync, lang, enablenotif;
	/**
	 * The "UserName" preference file, assigned in onCreateView; logOutTwitter uses it, so it must
	 * not run before the view is created.
	 */
	SharedPreferences pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings_layout, container, false);

		Tracker t = ((VendharApp) getActivity().getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Settings "); // name of this screen in analytics

		t.send(new HitBuilders.ScreenViewBuilder().build());

		login = (TextView) v.findViewById(R.id.login);
		enablenotif = (TextView) v.findViewById(R.id.startnotif);
		sync = (TextView) v.findViewById(R.id.sync);
		lang = (TextView) v.findViewById(R.id.lang);

		pref = getActivity().getApplicationContext().getSharedPreferences(
				"UserName", Context.MODE_PRIVATE);

		// Checked in the same order as in the logout click, so isTwitterLoggedInAlready wins when
		// both pass; either one makes the label offer logout.
		if (SigninActivity.isTwitterLoggedInAlready(getActivity()
				.getApplicationContext())) {

			login.setText(getString(R.string.logout));
			login.setTag("logout");

		} else if (SigninActivity.isFBLoggedInAlready(getActivity()
				.getApplicationContext())) {

			login.setText(getString(R.string.logout));
			login.setTag("logout");

		} else {

			login.setText(getString(R.string.login));
			login.setTag("login");

		}

		// Setup Notification enable/disable

		Boolean status = VendharApp.ei.GetNotificationStatus();

		Log.e("Status is: ", "" + status);

		// The label offers the opposite of the current state; the click handler below swaps text
		// and tag on each press.
		if (status) {

			enablenotif.setText(getString(R.string.disable));
			enablenotif.setTag("disable");

		} else {

			enablenotif.setText(getString(R.string.enable));
			enablenotif.setTag("enable");

		}

		// Enableing and disabling notification ends here

		// Setup language option

		String language = getResources().getConfiguration().locale
				.getLanguage();

		Log.e("Language: ", language);

		// Any language other than "en" counts as Tamil, so the label then offers English.
		if (language.equals("en")) {

			lang.setText(getString(R.string.tamil));
			lang.setTag("tamil");

		} else {

			lang.setText(getString(R.string.eng));
			lang.setTag("english");
		}

		// Language option ends here.

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The tag, not the visible text, decides the action, so both must be updated
				// together whenever either changes.
				if (v.getTag().equals("login")) {

					Intent i = new Intent(getActivity(), SigninActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					getActivity().finish();

				} else if (v.getTag().equals("logout")) {

					if (SigninActivity.isTwitterLoggedInAlready(getActivity()
							.getApplicationContext())) {

						logOutTwitter();
					}

					else if (SigninActivity.isFBLoggedInAlready(getActivity()
							.getApplicationContext())) {

						// Resets the in-memory login state in Config as well as the stored keys
						// below.
						Config.fbloggedin = false;
						Config.isloggedin = false;
						Config.username = "";
						SharedPreferences pref = getActivity()
								.getApplicationContext().getSharedPreferences(
										"MyPref", Context.MODE_PRIVATE);
						SharedPreferences.Editor e = pref.edit();
						e.remove(SigninActivity.FACEBOOK_LOG_IN_KEY);
						e.remove("fb_username");
						e.remove("fb_id");
						e.remove("fb_image_url");
						// commit() writes synchronously, so the keys are gone before the activity
						// is recreated.
						e.commit();
						
						
						// LoginManager needs an initialized SDK; it is initialized here only when
						// it is not already.
						if (!FacebookSdk.isInitialized()) {
                  
							FacebookSdk
									.sdkInitialize(getActivity()
											.getApplicationContext());
						}

						LoginManager.getInstance().logOut();
						// Recreating the activity rebuilds this fragment, so onCreateView runs
						// again and the label offers login.
						getActivity().recreate();

					} else {

						// Reached only when the tag says logout but neither sign-in check passes
						// any more, i.e. the state changed after the view was built.
						Toast.makeText(
								getActivity().getApplicationContext(),
								"You are signed in as guest user.. No need to log out",
								Toast.LENGTH_SHORT).show();

					}

				}

			}
		});

		enablenotif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getTag().equals("enable")) {

					Toast.makeText(getActivity(), "Enabled!!",
							Toast.LENGTH_SHORT).show();
					enablenotif.setText(getString(R.string.disable));

					// Stores the new state; the tag is swapped afterwards so the next click does
					// the opposite.
					VendharApp.ei.EnableDisableNotifications(true);

					v.setTag("disable");

				} else if (v.getTag().equals("disable")) {

					Toast.makeText(getActivity(), "Disabled!!",
							Toast.LENGTH_SHORT).show();
					enablenotif.setText(getString(R.string.enable));

					VendharApp.ei.EnableDisableNotifications(false);

					v.setTag("enable");
				}

			}
		});

		sync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sync label only makes this call; its text and tag never change.
				VendharApp.ei.Refresh();

			}
		});

		lang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v.getTag().equals("english")) {

					// Sets both the JVM default locale and the base context's resource
					// configuration; the restart below is needed because views already inflated
					// keep their old strings.
					Locale locale = new Locale("en");
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;

					getActivity()
							.getBaseContext()
							.getResources()
							.updateConfiguration(
									config,
									getActivity().getBaseContext()
											.getResources().getDisplayMetrics());

					// CLEAR_TOP removes activities above an existing ThirdActivity, and finish()
					// closes the current one.
					Intent i = new Intent(getActivity(), ThirdActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(i);
					getActivity().finish();

				} else if (v.getTag().equals("tamil")) {
					Locale locale = new Locale("ta");
					Locale.setDefault(locale);
					Configuration config = new Configuration();
					config.locale = locale;

					getActivity()
							.getBaseContext()
							.getResources()
							.updateConfiguration(
									config,
									getActivity().getBaseContext()
											.getResources().getDisplayMetrics());

					Intent i = new Intent(getActivity(), ThirdActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(i);
					getActivity().finish();

				}

			}
		});

		return v;

	}

	/**
	 * Does nothing unless the isTwitterLoggedInAlready check passes. It removes the sign-in flag
	 * from "MyPref" and the stored name and image URL from the file held in pref. It then sets the
	 * text of ThirdActivity.tx and recreates the activity.
	 */
	public void logOutTwitter() {

		if (SigninActivity.isTwitterLoggedInAlready(getActivity()
				.getApplicationContext())) {

			SharedPreferences.Editor e = getActivity().getApplicationContext()
					.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
			e.remove("isTwitterLogedIn");

			e.commit();

			SharedPreferences.Editor editor = pref.edit();

			editor.remove("twitter_username");
			editor.remove("twitterImageURL");
			editor.commit();

			ThirdActivity.tx.setText("Welcome User..");
			getActivity().recreate();

		}
	}

	// Publish Analytics data
	@Override
	public void onStart() {
		// Reports the host activity, not the fragment, to GoogleAnalytics on start and stop.
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());

	}

}
