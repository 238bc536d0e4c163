/*
 * Lists up to three recent episodes of the programme named "Hello Doctor". onCreate builds a
 * getschedule query on the channel server and starts GetAllISId, which fetches a JSON array, keeps
 * the entries whose start time has passed and stores them in list. onPostExecute sorts them by
 * episode number, highest first, drops repeated episode numbers and hands at most three items to
 * ProgramAdapter on the ListView that onCreateView set up. A fixed play icon opens one YouTube
 * video. Screen views, and the start and stop of the hosting activity, are reported to Google
 * Analytics.
 */
package com.velrero.utils;

import android.app.Fragment;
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

public class HelloDoctor extends Fragment{

	ListView lv;
	/**
	 * One client per fragment, used from the task's background thread.
	 */
	private final HttpClient Client = new DefaultHttpClient();
	/**
	 * Filled by doInBackground on the background thread and read by onPostExecute on the UI
	 * thread; AsyncTask runs these in that order, so the list is complete when it is read.
	 */
	ArrayList<HomeItem> list;
	String finalurl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The name is wrapped in quotes before URL-encoding, so the query asks for the exact
		// phrase; the one-argument encode uses the platform default charset.
		finalurl=(VendharApp.ei.GetChannelServer())+"getschedule?q="+URLEncoder.encode("\"Hello Doctor\"");

		// Started before onCreateView runs, so the request proceeds while the view is being built.
		new GetAllISId().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.hellodoctor_layout, container, false);
		
		// Each time the view is created, one screen view named "Hello Doctor " is sent through the
		// app tracker.
		Tracker t = ((VendharApp)getActivity().getApplication()).getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Hello Doctor ");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		lv = (ListView) v.findViewById(R.id.listView);
		
		ImageView playIcon = (ImageView)v.findViewById(R.id.playixon);
		playIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), YoutubeVideoView.class);
				intent.putExtra("link", "https://www.youtube.com/watch?v=Gx_COD3yG2k");
				startActivity(intent);				
			}
		});
		return v;
	}
	
	public class GetAllISId extends AsyncTask<String, Void, String> {

		String ValueContent = null;

		@Override
		protected String doInBackground(String... urls) {

			try {

				// Recreated on each run so entries from an earlier run are not mixed in.
				list= new ArrayList<HomeItem>();

				Log.e("Progname in url : ", finalurl);
				HttpGet httpget2 = new HttpGet(finalurl);

				ResponseHandler<String> responseHandler2 = new BasicResponseHandler();
				// BasicResponseHandler returns the body for 2xx replies and otherwise throws
				// HttpResponseException, a ClientProtocolException, which is caught below.
				ValueContent = Client.execute(httpget2, responseHandler2);
				Log.e("Final Result: ", ValueContent);

				JSONArray jsonarray = new JSONArray(ValueContent);
				Log.e("JsonArray Length: ", jsonarray.length()+ "");
				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject obj = jsonarray.getJSONObject(i);

					String progname = obj.getString("program_name");
					String image = obj.getString("program_image");
					String youlink = obj.getString("youtube_link");
					String stime = obj.getString("start_time");
					String etime = obj.getString("end_time");
					String epino = obj.getString("episode_number");
					try{
						Log.e("Current time: ", Calendar.getInstance().getTimeInMillis()+ "");
						Log.e("Episode Starttime: ", stime);
						// start_time is read as Unix seconds and scaled to milliseconds for
						// comparison with the clock, so 1500000000 becomes 1500000000000. Only
						// episodes that have already started are kept, and a non-numeric start
						// time or episode number skips the entry.
						long ptime = Long.parseLong(stime)*1000;
						if(Calendar.getInstance().getTimeInMillis()>ptime){
							list.add(new HomeItem(image,progname,youlink,stime,etime,Integer.parseInt(epino)));
						}
					}catch(NumberFormatException e){

					}
				}

			} catch (ClientProtocolException e) {
				Log.e("error : ", "" + e.getMessage());
				// Once the task is cancelled, onPostExecute does not run, so the ListView gets no
				// adapter.
				cancel(true);

			} catch (IOException ee) {
				Log.e("error : ", "" + ee.getMessage());
				cancel(true);

			} catch (JSONException e) {
				// A malformed array ends parsing but not the task, so entries read before the
				// error are still shown.
				e.printStackTrace();

			}
			return ValueContent;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Collections.sort(list, new Comparator<HomeItem>() {
				public int compare(HomeItem s1, HomeItem s2) {
					// The result is negative when s1 has the higher number, so higher episode
					// numbers sort first.
					return s2.getEpino()-s1.getEpino();
				}
			});

			ArrayList<HomeItem> desclist = new ArrayList<HomeItem>();

			// Item i is added only when item i+1 has a different episode number, so from a run of
			// equal numbers only the last copy is kept. The final item has no successor:
			// list.get(i+1) throws and the loop stops without adding it. For example, episodes 9,
			// 9, 8, 7 give 9, 8.
			for(int i=0;i<list.size();i++)
			{
				try{
					if(list.get(i).getEpino()!=list.get(i+1).getEpino())
					{
						desclist.add(list.get(i));
					}
				}catch(IndexOutOfBoundsException e){
					break;
				}
			}

			// The last, lowest-numbered entry is appended only when fewer than three were kept; in
			// the example above 7 is added, giving 9, 8, 7.
			if(desclist.size()<3 && !list.isEmpty())
			{
				desclist.add(list.get(list.size()-1));//OldestEpisodeAfter Current 
			}
			
			// s is the smaller of desclist.size() and 3, so at most three rows are shown.
			int s;
			if(desclist.size()>3)
				s=3;
			else
				s=desclist.size();
			
			ArrayList<HomeItem> finallist = new ArrayList<HomeItem>();
			
			for(int i=0;i<s;i++)
			{
				finallist.add(desclist.get(i));
			}
			
			Log.e("Final list size is: ", "" + finallist.size());
			lv.setAdapter(new ProgramAdapter(getActivity(), finallist));
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop, so analytics covers the period when the
		// hosting activity is visible.
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	}
}
