/*
 * Shows the three latest aired episodes of the V Voice program and adds a play icon that opens a
 * fixed video in YoutubeVideoView. onCreate builds the schedule URL and starts GetAllISId, which
 * fetches the schedule off the main thread. It fills the shared list with episodes whose start
 * time has passed. onPostExecute sorts that list, keeps one item per episode number and puts the
 * first three on the list view from onCreateView. A progress dialog covers the request.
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

public class Vvoice extends Fragment {
	private final HttpClient Client = new DefaultHttpClient();
	ArrayList<HomeItem> list;
	String finalurl;
	GetAllISId task;
	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The quoted name is form-encoded, so the query value becomes %22V+Voice%22.
		finalurl = VendharApp.ei.GetChannelServer() + "getschedule?q="
				+ URLEncoder.encode("\"V Voice\"");
		// The task starts before the view exists, and onPostExecute writes to lv, which
		// onCreateView assigns.
		task = new GetAllISId();
		task.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.voice_layout, container, false);
		lv = (ListView) v.findViewById(R.id.listView);
		Tracker t = ((VendharApp) getActivity().getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("V Voice ");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		ImageView playIcon = (ImageView) v.findViewById(R.id.playixon);
		playIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						YoutubeVideoView.class);
				intent.putExtra("link", "https://www.youtube.com/watch?v=1WAYUdlubtU");
				startActivity(intent);
			}
		});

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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The loading dialog goes with the screen; dismissing it once its window is gone throws.
		task.dialog.dismiss();
	}
	public class GetAllISId extends AsyncTask<String, Void, String> {

		String ValueContent = null;
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog
					.show(getActivity(), "Loading", "");
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// A fresh list is made for each run, before the request, so onPostExecute always
				// has a list to sort, even a partly filled one.
				list = new ArrayList<HomeItem>();
				Log.e("Progname in url : ", finalurl);
				HttpGet httpget2 = new HttpGet(finalurl);
				ResponseHandler<String> responseHandler2 = new BasicResponseHandler();

				ValueContent = Client.execute(httpget2, responseHandler2);

				Log.e("Final Result: ", ValueContent);
				JSONArray jsonarray = new JSONArray(ValueContent);
				Log.e("JsonArray Length: ", "" + jsonarray.length());
				// Check videos according to time
				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject obj = jsonarray.getJSONObject(i);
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
						// start_time is in seconds and is scaled to milliseconds for the clock
						// comparison; for example, 60 becomes 60000. A non-numeric start_time or
						// episode_number throws NumberFormatException, which skips only that
						// episode.
						long ptime = Long.parseLong(stime) * 1000;
						if (Calendar.getInstance().getTimeInMillis() > ptime) {
							list.add(new HomeItem(image, progname, youlink,
									stime, etime, Integer.parseInt(epino)));
						}

					} catch (NumberFormatException e) {

					}

				}
			} catch (ClientProtocolException e) {

				Log.e("error : ", "" + e.getMessage());

				// Cancelling routes completion to onCancelled, so the sort and the list update
				// never run after a failed request.
				cancel(true);

			} catch (IOException e) {

				Log.e("error : ", "" + e.getMessage());

				cancel(true);

			} catch (JSONException e) {
				// A malformed response or a missing key ends the loop, but the episodes collected
				// so far still reach onPostExecute.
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
			// Sort list
			Collections.sort(list, new Comparator<HomeItem>() {

				@Override
				public int compare(HomeItem s1, HomeItem s2) {
					// Subtracting s1 from s2 sorts by episode number, highest first.
					return s2.getEpino() - s1.getEpino();
				}
			});

			// Now remove same epino
			ArrayList<HomeItem> desclist = new ArrayList<HomeItem>();

			for (int i = 0; i < list.size(); i++) {
				try {
					// Keeps an item only when the next item has a different episode number, so
					// each run of equal numbers contributes its last copy. At the final index, i+1
					// is out of range and the loop stops. For example, episodes 5,5,4,3 yield 5
					// and 4.
					if (list.get(i).getEpino() != list.get(i+1).getEpino()) {
						desclist.add(list.get(i));
					}
				} catch (IndexOutOfBoundsException e) {
					break;
				}
			}

			// add the last item, which the loop above never adds
			if (desclist.size() < 3 && !list.isEmpty()) {
				// Continuing the example, 3 is appended, giving 5,4,3, and all three are shown.
				desclist.add(list.get(list.size() - 1));
			}

			int limit;
			if (desclist.size() > 3)
				limit = 3;
			else
				limit = desclist.size();

			// show only 3
			ArrayList<HomeItem> finallist = new ArrayList<HomeItem>();
			for (int i = 0; i < limit; i++) {
				finallist.add(desclist.get(i));
			}
			Log.e("Final list size is: ", "" + finallist.size());
			lv.setAdapter(new ProgramAdapter(getActivity(), finallist));
		}
	}
}
