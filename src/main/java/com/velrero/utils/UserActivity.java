/*
 * Builds the activity list screen from the watch history string that ei returns. The string is
 * parsed as JSON, and each hits.hits[i]._source entry becomes a UserActivityItem for a
 * UserActivityAdapter on the list view. Entries with a real ObjectId take their logo, link, title
 * and subtitle from the interactive session that ei finds for that id. Entries whose ObjectId is
 * the text "null" take their title and subtitle from the entry itself. The screen view and the
 * start and stop events are reported to Google Analytics.
 */
package com.velrero.utils;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrero.R;
import com.velrero.VendharApp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_activity_layout, container,
				false);
		Tracker t = ((VendharApp) getActivity().getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("User Activity ");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		TextView nodata = (TextView) v.findViewById(R.id.textView1);
		ListView lv = (ListView) v.findViewById(R.id.actlist);
		// Stays null when the history string is null or fails to parse, which leads to the branch
		// that only shows the no-data text.
		JSONArray watchlist = null;
		Log.e("Watchlist details: ", "data"
				+ VendharApp.ei.GetWatchlistDetails());

		String watchcontent = VendharApp.ei.GetWatchlistDetails();
		if (watchcontent != null) {
			try {

				// The expected shape is an object whose hits member holds a hits array; a missing
				// member throws JSONException and the screen falls back to no data.
				JSONObject obj = new JSONObject(watchcontent);
				JSONObject hitsobj = obj.getJSONObject("hits");
				watchlist = hitsobj.getJSONArray("hits");

				Log.e("JsonArray Length: ", "" + watchlist.length());

			} catch (JSONException e1) {
				watchlist = null;
				e1.printStackTrace();

			}
		}
		if (watchlist != null) {

			ArrayList<UserActivityItem> actlist = new ArrayList<UserActivityItem>(
					watchlist.length());

			// Add the watch activity
			for (int i = 0; i < watchlist.length(); i++) {
				try {

					JSONObject currentwatch = watchlist.getJSONObject(i)
							.getJSONObject("_source");

					if (currentwatch != null) {
						Log.e("watchlist ", currentwatch.toString());

						// Each field starts as "" so that a value that cannot be read leaves an
						// empty string in the item rather than null.
						String ObjectId = "", respid = "", respvalue = "", resplink = "", tit = "", subtit = "", resplogo = "";

						// For a missing key getString throws JSONException, not
						// NullPointerException, so a missing ObjectId drops the entry through the
						// outer catch.
						try {
							ObjectId = currentwatch.getString("ObjectId");
						} catch (NullPointerException e) {
						}
						// check session id and get the interactive session details
						if (!ObjectId.equals("null")) {
							// If this lookup yields null, each InteractiveSession.getString below
							// throws a caught NullPointerException. The logo, link, title and
							// subtitle then stay "", while the response id and value are still
							// used.
							JSONObject InteractiveSession = VendharApp.ei
									.GetISForSessionId(ObjectId);

							// get responseid and value for each interactive
							// session
							try {
								respid = currentwatch.getString("ResponseId");
							} catch (NullPointerException e) {
							}
							try {
								respvalue = currentwatch
										.getString("ResponseValue");
							} catch (NullPointerException e) {
							}
							try {
								resplogo = InteractiveSession.getString("LOGO");
							} catch (NullPointerException e) {
							}
							try {
								resplink = InteractiveSession
										.getString("RESPONSE");
							} catch (NullPointerException e) {
							}
							try {
								tit = InteractiveSession.getString("TITLE");
							} catch (NullPointerException e) {
							}
							try {
								subtit = InteractiveSession
										.getString("SUBTITLE");
							} catch (NullPointerException e) {
							}

							actlist.add(new UserActivityItem(respid, respvalue,
									resplogo, resplink, tit, subtit));
						} else {
							// Reached when ObjectId equals "null"; the item gets no logo or link.
							if (ObjectId.equalsIgnoreCase("null")) {

								// get responseid and value for each interactive
								// session
								try {
									respid = currentwatch
											.getString("ResponseId");
								} catch (NullPointerException e) {
								}
								try {
									respvalue = currentwatch
											.getString("ResponseValue");
								} catch (NullPointerException e) {
								}
								try {
									tit = currentwatch.getString("Title");
								} catch (NullPointerException e) {
								}
								try {
									subtit = currentwatch.getString("Subtitle");
								} catch (NullPointerException e) {
								}

								actlist.add(new UserActivityItem(respid,
										respvalue, "", "", tit, subtit));
							}
						}
					}
				} catch (JSONException e1) {
					// A missing key drops only this entry, and the loop continues with the next
					// index.
					e1.printStackTrace();
					Log.e("Skipping 1 watch object", "");
				}

			}
			// The no-data text also shows when the array had entries but every one was dropped.
			if (actlist.size() == 0)
				nodata.setVisibility(View.VISIBLE);
			else
				nodata.setVisibility(View.GONE);

			UserActivityAdapter adapter = new UserActivityAdapter(
					getActivity(), actlist);
			lv.setAdapter(adapter);
		} else {
			nodata.setVisibility(View.VISIBLE);
		}
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
