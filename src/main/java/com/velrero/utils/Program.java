/*
 * Shows the latest episodes, at most three, of the program named by the "progname" intent extra.
 * onCreate sets the title from that extra, builds the schedule query for it and starts GetAllISId.
 * The task fetches the schedule in the background and keeps entries whose start time has passed.
 * On the UI thread it sorts them by episode number, keeps one per number and gives them to
 * ProgramAdapter. The home and back icons in the title bar both return to ThirdActivity and close
 * this screen.
 */
package com.velrero.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrero.R;
import com.velrero.ThirdActivity;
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

public class Program extends Activity {

	ListView listview;
	/**
	 * Created once in onCreate before the task starts; the task appends to it and onPostExecute
	 * reads it.
	 */
	ArrayList<HomeItem> list;
	ImageView home, slider, logout;
	String finalurl;
	GetAllISId task;
	TextView tv;
	private final HttpClient Client = new DefaultHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		list = new ArrayList<HomeItem>();
		listview = (ListView) findViewById(R.id.listView);
		tv = (TextView) findViewById(R.id.view_actionbar_title);

		logout = (ImageView) findViewById(R.id.view_actionbar_third);
		home = (ImageView) findViewById(R.id.view_actionbar_first);
		slider = (ImageView) findViewById(R.id.view_actionbar_second);
		// The extra feeds the title, the analytics screen name, a log call and the query; Log.e
		// throws on a null message, so the extra must be present.
		String progname = getIntent().getStringExtra("progname");
		tv.setText(progname);
		// The third icon is hidden; the second shows a back arrow and behaves exactly like home.
		logout.setVisibility(View.GONE);

		slider.setImageResource(R.drawable.back);

		// Publish Analytics data

		Tracker t = ((VendharApp) getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Program " + progname); // name of this screen in analytics

		t.send(new HitBuilders.ScreenViewBuilder().build());

		slider.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {

				Intent i = new Intent(Program.this, ThirdActivity.class);
				// CLEAR_TOP removes activities above an existing ThirdActivity in the task, and
				// finish() also closes this one.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				Program.this.finish();
			}
		});

		Log.e("Prog name in program: ",progname);
		
		// The name is wrapped in double quotes before encoding, e.g. News becomes %22News%22 in
		// the query.
		finalurl = VendharApp.ei.GetChannelServer() + "getschedule?q="
				+ URLEncoder.encode("\"" + progname + "\"");

		// Started after finalurl is set, because doInBackground reads that field and ignores its
		// parameters.
		task = new GetAllISId();
		task.execute();

		
		home.setOnClickListener(new View.OnClickListener() {
		
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Program.this, ThirdActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				Program.this.finish();

			}
		});
		
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog goes with its window; dismissing it once the window is gone throws.
		task.dialog.dismiss();
	}

	/**
	 * Returns the raw response body, which onPostExecute ignores; results travel through the
	 * activity's list field instead.
	 */
	public class GetAllISId extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		String ValueContent = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(Program.this, "Loading", "");
		}

		@Override
		protected String doInBackground(String... urls) {

			try {

				Log.e("Progname in url : ", finalurl);
				
				// Get the call

				HttpGet httpget2 = new HttpGet(finalurl);

				ResponseHandler<String> responseHandler2 = new BasicResponseHandler();

				// Returns the body for a status below 300; otherwise throws HttpResponseException,
				// a ClientProtocolException, caught below.
				ValueContent = Client.execute(httpget2, responseHandler2);

				Log.e("Final Result: ", ValueContent);

				JSONArray jsonarray = new JSONArray(ValueContent);

				Log.e("JsonArray Length: ", "" + jsonarray.length());

				// A missing key makes getString throw JSONException and ends the loop; entries
				// already added are still shown.
				for (int i = 0; i < jsonarray.length(); i++) {

					JSONObject obj = jsonarray.getJSONObject(i);

					String progname = obj.getString("program_name");
					String image = obj.getString("program_image");
					String youlink = obj.getString("youtube_link");
					String stime = obj.getString("start_time");
					String etime=obj.getString("end_time");
					String epino=obj.getString("episode_number");
					
					try{
						
						Log.e("Current time: ", ""+Calendar.getInstance().getTimeInMillis());
						
						Log.e("Episode Starttime: ", stime);
					
						long ptime =  Long.parseLong(stime);
					
						// Seconds to milliseconds to match getTimeInMillis; a start exactly equal
						// to now is not included, as the test is strict.
						ptime=ptime*1000;
					
						// only episodes that have already started
						if (Calendar.getInstance().getTimeInMillis() > ptime) {
						
							// A non-numeric episode_number or start_time lands in the
							// NumberFormatException catch and drops only this entry.
							list.add(new HomeItem(image, progname,youlink,  stime, etime, Integer.parseInt(epino)));
							
						}									
				
					}
					
					catch(NumberFormatException nfe){
					
						
					}
				}

			} catch (ClientProtocolException e) {

				Log.e("error : ", "" + e.getMessage());
				// Makes AsyncTask call onCancelled instead of onPostExecute, so nothing is shown
				// after a network failure.
				cancel(true);

			} catch (final IOException e) {

				Log.e("error : ", "" + e.getMessage());
				cancel(true);

			} catch (final JSONException e) {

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
					// Descending by episode number: for s1 = 2 and s2 = 7 the result 5 is
					// positive, so 7 comes first.
					return (s2.getEpino() - s1.getEpino());

				}
			});

			ArrayList<HomeItem> desclist = new ArrayList<HomeItem>();

			// Keeps item i only when the next number differs, so the last of each equal run; the
			// final index throws and break stops before the last run. Example: 7,7,6,6,2 keeps the
			// second 7 and the second 6.
			for(int i=0;i<list.size();i++){
				
				try{
					
					if(list.get(i).getEpino()!=list.get(i+1).getEpino()){
						
						desclist.add(list.get(i));
						
					}
					
				}
				
				catch(IndexOutOfBoundsException e){
					
					break;
				}
				
				
			}

			
			// Appends the lowest-numbered item only while fewer than three are kept; the example
			// becomes 7,6,2.
			if (desclist.size() < 3 && !list.isEmpty()) {

				desclist.add(list.get(list.size() - 1));

			}

			int size;

			// At most three rows are shown, the highest episode numbers.
			if (desclist.size() > 3) {

				size = 3;

			} else {

				size = desclist.size();
			}

			ArrayList<HomeItem> finallist = new ArrayList<HomeItem>();

			for (int j = 0; j < size; j++) {

				finallist.add(desclist.get(j));
				
				Log.e("Final list starttime: ", finallist.get(j).getStarttime());

			}

			Log.e("Final list size is: ", "" + finallist.size());

			// An empty result leaves the list blank; the new adapter replaces any earlier one.
			listview.setAdapter(new ProgramAdapter(Program.this, finallist));

		}
	}

}
