/*
 * Signs in with Facebook from a single button and records the result in two places. The first is
 * the "MyPref" preferences, as a flag, the name and the user id; the second is the static Config
 * fields. It then passes the id to the SDK and moves to ThirdActivity, finishing itself.
 */
package com.velrero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.velrero.utils.Config;

/**
 * Sign-in with Facebook. The login state is kept in the "MyPref" preferences that Settings clears
 * on logout.
 */
public class SigninActivity extends Activity {

	public static final String FACEBOOK_LOG_IN_KEY = "isFacebookLogedIn";

	/**
	 * Reads a flag that this class never sets.
	 */
	public static boolean isTwitterLoggedInAlready(Context ctx) {
		return ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isTwitterLogedIn", false);
	}

	public static boolean isFBLoggedInAlready(Context ctx) {
		return ctx.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean(FACEBOOK_LOG_IN_KEY, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		findViewById(R.id.fb_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Initializes the Facebook SDK only on first use, before LoginManager is called.
				if (!FacebookSdk.isInitialized())
					FacebookSdk.sdkInitialize(getApplicationContext());
				LoginManager.getInstance().logIn(SigninActivity.this, new LoginManager.Callback() {
					@Override
					public void onSuccess(String userId, String name) {
						signedIn(userId, name);
					}

					@Override
					public void onCancel() {
						// Cancelling only shows a toast and leaves the user on this screen.
						Toast.makeText(SigninActivity.this, R.string.login_cancelled, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * Runs on successful login with the Facebook user id and display name.
	 */
	void signedIn(String userId, String name) {
		SharedPreferences.Editor e = getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
		e.putBoolean(FACEBOOK_LOG_IN_KEY, true);
		e.putString("fb_username", name);
		e.putString("fb_id", userId);
		// commit writes synchronously, so the flag is on disk before the next screen reads
		// "MyPref".
		e.commit();
		Config.fbloggedin = true;
		Config.isloggedin = true;
		Config.username = name;
		Config.fbuserid = userId;
		// Tells the SDK instance created in VendharApp which Facebook id this user has.
		VendharApp.ei.UpdateFacebookID(userId);
		Intent i = new Intent(this, ThirdActivity.class);
		// CLEAR_TOP removes activities above an existing ThirdActivity instead of stacking a new
		// one on top.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// Finished so that Back from ThirdActivity does not return to sign-in.
		finish();
	}
}
