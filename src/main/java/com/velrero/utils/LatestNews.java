/*
 * Shows the latest "News" episodes that have already started, at most three, in a list. onCreate
 * builds the schedule query and starts GetAllISId before onCreateView runs. The task downloads and
 * parses the schedule on a background thread. On the UI thread it then sorts by episode number,
 * keeps one entry per distinct number and sets a ProgramAdapter on lv. The fragment and task share
 * finalurl, list and lv, so finalurl must be set before execute() and lv must exist by the time
 * onPostExecute runs.
 */
package com.velrero.utils;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrero.R;
import com.velrero.VendharApp;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestNews extends Fragment {
	ListView lv;
	/**
	 * Query URL read directly by the task, which ignores its own execute() arguments.
	 */
	String finalurl;
	GetAllISId task;
	ArrayList<HomeItem> list;
	/**
	 * One client per fragment instance, used only from the task's background thread.
	 */
	private final HttpClient Client = new DefaultHttpClient();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_layout, container, false);

		Tracker t = ((VendharApp) getActivity().getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Latest News "); // name of this screen in analytics

		t.send(new HitBuilders.ScreenViewBuilder().build());

		lv = (ListView) v.findViewById(R.id.listView);
		// The play icon starts YoutubeVideoView with one fixed value in the "link" extra, whatever
		// the loaded schedule holds.
		ImageView playIcon = (ImageView) v.findViewById(R.id.playixon);
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						YoutubeVideoView.class);
				intent.putExtra("link", "https://www.youtube.com/watch?v=VI4W1spHSFo");
				startActivity(intent);

			}
		});

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The query value is the word News in double quotes, encoded by the one-argument
		// URLEncoder.encode, which uses the platform default charset.
		finalurl = VendharApp.ei.GetChannelServer() + "getschedule?q="
				+ URLEncoder.encode("\"News\"");

		Log.e("Required", finalurl);

		task = new GetAllISId();
		task.execute();

	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("Required", finalurl);
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.e("Required", finalurl);
		// The loading dialog goes with the screen; dismissing it once its window is gone throws.
		task.dialog.dismiss();
	}

	/**
	 * The String result is the raw response body; onPostExecute does not read it and works from
	 * the shared list instead.
	 */
	public class GetAllISId extends AsyncTask<String, Void, String> {

		ProgressDialog dialog;
		String ValueContent = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(getActivity(), "Loading", "");

		}

		@Override
		protected String doInBackground(String... urls) {

			try {

				// A fresh list on each run, so nothing from an earlier run is kept.
				list = new ArrayList<HomeItem>();

				Log.e("Progname in url : ", finalurl);

				// Get the call

				HttpGet httpget2 = new HttpGet(finalurl);

				ResponseHandler<String> responseHandler2 = new BasicResponseHandler();

				// BasicResponseHandler returns the body for a status below 300, otherwise throws
				// HttpResponseException, a ClientProtocolException, caught below.
				ValueContent = Client.execute(httpget2, responseHandler2);

				Log.e("Final Result: ", ValueContent);

				JSONArray jsonarray = new JSONArray(ValueContent);

				Log.e("JsonArray Length: ", "" + jsonarray.length());

				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject obj = jsonarray.getJSONObject(i);

					// getString throws JSONException when a key is missing, ending the whole loop;
					// entries added before it remain and are still shown.
					String progname = obj.getString("program_name");
					String image = obj.getString("program_image");
					String youlink = obj.getString("youtube_link");
					String stime = obj.getString("start_time");
					String etime = obj.getString("end_time");
					String epino = obj.getString("episode_number");

					try {

						Log.e("Current time: ", ""
								+ Calendar.getInstance().getTimeInMillis());

						Log.e("Episode Starttime: ", stime);

						// A non-numeric start_time or episode_number throws NumberFormatException
						// and drops only this entry.
						long ptime = Long.parseLong(stime);

						// start_time is in seconds; times 1000 it is comparable with
						// getTimeInMillis, e.g. 1500000000 becomes 1500000000000.
						ptime = ptime * 1000;

						// only episodes that have already started
						if (Calendar.getInstance().getTimeInMillis() > ptime) {

							list.add(new HomeItem(image, progname, youlink,
									stime, etime, Integer.parseInt(epino)));

						}

					} catch (NumberFormatException nfe) {

					}

				}

			} catch (ClientProtocolException e) {

				Log.e("error : ", "" + e.getMessage());
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no list
				// is shown.
				cancel(true);

			} catch (final IOException e) {

				Log.e("error : ", "" + e.getMessage());
				cancel(true);

			} catch (final JSONException e) {

				// A JSON error is only printed; the task completes normally and onPostExecute
				// runs.
				e.printStackTrace();

			}

			return ValueContent;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A failed request ends here instead of in onPostExecute, so the dialog goes here.
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			dialog.dismiss();

			Collections.sort(list, new Comparator<HomeItem>() {

				@Override
				public int compare(HomeItem s1, HomeItem s2) {
					// Highest episode first: for s1 = 3 and s2 = 5 the result is 2, so 5 sorts
					// ahead.
					return (s2.getEpino() - s1.getEpino());

				}
			});

			ArrayList<HomeItem> desclist = new ArrayList<HomeItem>();

			// Keeps item i only when the next number differs, i.e. the last of each equal run; at
			// the last index get(i + 1) throws and break ends the loop, so the final run is
			// skipped. Example: 5,5,4,3 keeps the second 5 and the 4.
			for (int i = 0; i < list.size(); i++) {

				try {

					if (list.get(i).getEpino() != list.get(i + 1).getEpino()) {

						desclist.add(list.get(i));

					}

				} catch (IndexOutOfBoundsException e) {

					break;
				}

			}

			// Adds the lowest-numbered item, which the loop never reaches, only while fewer than
			// three are kept; the example becomes 5,4,3.
			if (desclist.size() < 3 && !list.isEmpty()) {

				desclist.add(list.get(list.size() - 1));

			}

			int size;

			// At most three rows, those with the highest episode numbers.
			if (desclist.size() > 3) {

				size = 3;

			} else {

				size = desclist.size();
			}

			ArrayList<HomeItem> finallist = new ArrayList<HomeItem>();

			for (int j = 0; j < size; j++) {

				finallist.add(desclist.get(j));

			}

			Log.e("Final list size is: ", "" + finallist.size());

			lv.setAdapter(new ProgramAdapter(getActivity(), finallist));

		}
	}
}
