/*
 * Shows a fragment with a ticking clock, a list of program types, a live-stream button and a
 * day-by-day schedule. On creation, Async downloads program rows as XML and a live-stream id as
 * JSON, then fills the list through LazyAdapter3. onResume starts a handler loop that writes the
 * current time into daytext every minute. The arrow buttons move the shared calendar c by one day
 * and run Gethomelist, which replaces the list with that day's upcoming programs through
 * HomeAdapter. SetNotification, reached through AppInterface, turns a JSON message into a system
 * notification.
 */
package com.velrero.utils;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvino.eywasdk.AppInterface;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velrero.R;
import com.velrero.VendharApp;
import com.velrero.LiveTv;
import com.velrero.VideoListActivity;
import com.velrero.XMLParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Home extends Fragment implements AppInterface {
	ListView lv;
	HomeAdapter adapter;
	ArrayList<HomeItem> homeList = null;
	/**
	 * count is the day offset from today; the arrow handlers keep it between 0 and noofdays - 1,
	 * so with 7 the schedule spans today plus six days ahead.
	 */
	int count = 0, noofdays = 7;
	ImageView rightarrow;
	ImageView leftarrow, play;
	TextView daytext, nodata;
	/**
	 * The date the arrows move through; it starts at creation time and keeps that time of day as
	 * days are added or removed.
	 */
	Calendar c;
	SimpleDateFormat datetoshow;
	String DateShow;
	ProgressDialog dialog;
	Gethomelist homelist;
	private static final String TAG_ID = "vendhar";
	private static final String TAG_USER = "hls";
	/**
	 * Static and written by Async's background thread; the play button reads it and does nothing
	 * useful while it is null or empty.
	 */
	public static String id;
	SimpleDateFormat sdfsimple, sdfsimpleforStart;
	LayoutInflater inflater;
	Handler h = new Handler();
	/**
	 * Posts itself again on h, so one post in onResume keeps the clock running until its callbacks
	 * are removed.
	 */
	Runnable r;
	SimpleDateFormat format = new SimpleDateFormat("dd,MMM yyyy hh:mm aaa");
	JSONArray user = null;
	/**
	 * Count, distinct from count, is 0 until the clock's first tick has been rescheduled. Each
	 * resume sets it back to 0.
	 */
	int Count = 0, formatted;
	public static Date refreshdate;
	private static String url = "http://www.streamhost.example/hls/hlsurl.php";

	/**
	 * LazyAdapter3.getView indexes this by list position, so programTypes may hold at most seven
	 * rows. Pictures follow the order the rows arrive in, not their ids.
	 */
	int[] image = { R.drawable.puthamputhukalai, R.drawable.ithu_ungal_medai,
			R.drawable.moondravathu, R.drawable.voice,
			R.drawable.hellodoctor, R.drawable.news, R.drawable.jothida };
	String rowId;

	/**
	 * Filled at most once per fragment instance because Async skips parsing when it already holds
	 * rows.
	 */
	final ArrayList<HashMap<String, String>> programTypes = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater latestinflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = latestinflater;
		Tracker t = ((VendharApp) getActivity().getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Home ");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// Registers this fragment so that SetNotification receives the messages passed through
		// AppInterface.
		VendharApp.ei.setAppInterface(this);
		View v = inflater.inflate(R.layout.home, container, false);
		Config.act = getActivity();
		leftarrow = (ImageView) v.findViewById(R.id.leftarrow);
		rightarrow = (ImageView) v.findViewById(R.id.rightarrow);
		daytext = (TextView) v.findViewById(R.id.today);

		refreshdate = Calendar.getInstance().getTime();

		c = Calendar.getInstance();
		play = (ImageView) v.findViewById(R.id.play);
		lv = (ListView) v.findViewById(R.id.listView2);
		nodata = (TextView) v.findViewById(R.id.nodata);
		// Pattern gives the day without padding, the short month name and the full weekday, in the
		// device time zone.
		datetoshow = new SimpleDateFormat("d MMM, EEEE");
		datetoshow.setTimeZone(TimeZone.getDefault());
		dialog = new ProgressDialog(getActivity());
		/** Calling a new AsyncTask to load list view **/
		new Async().execute();

		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLeftArrowClick();
			}
		});

		rightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightArrowClick();

			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// These hidden fields are filled by LazyAdapter3.getView; only the title and
				// playlist id are passed to VideoListActivity.
				String mid = ((TextView) view.findViewById(R.id.artist))
						.getText().toString();
				String mname = ((TextView) view.findViewById(R.id.title))
						.getText().toString();
				String ply = ((TextView) view.findViewById(R.id.playlist))
						.getText().toString();
				String cou = ((TextView) view.findViewById(R.id.count))
						.getText().toString();
				Intent intent = new Intent(getActivity(),
						VideoListActivity.class);
				intent.putExtra("Title", mname);
				intent.putExtra("PlayListID", ply);
				startActivity(intent);
			}
		});
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (id == null || id.equals("")) {
					Log.e("Vendhar", "illegal check");
				} else {

					Intent i = new Intent(getActivity(), LiveTv.class);
					i.putExtra("type", "liveTV");
					// Name
					i.putExtra("name", id);
					// Starts Activity
					startActivity(i);
				}
			}
		});
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStart(
				getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("Entered", "onResume of Home");
		// del is the time left in the current minute: at second 45 it is 15, at second 0 it is a
		// full 60.
		Date d = new Date();
		int sec = d.getSeconds();
		final int del = (60 - sec);
		Count = 0;
		r = new Runnable() {

			@Override
			public void run() {
				daytext.setText(format.format(new Date()));
				// first wait until the next full minute, then refresh every minute
				if (Count == 0) {
					// The first run happens at once from the post below, and the second waits del
					// seconds to land on the minute boundary; later runs wait 60 seconds each.
					h.postDelayed(r, del * 1000L);
					Count = 1;
				} else {
					h.postDelayed(r, 60000);
				}

			}
		};
		h.post(r);
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getActivity()).reportActivityStop(
				getActivity());
		// Calling onDestroy here removes the clock callbacks when the fragment stops; onResume
		// posts the runnable again.
		onDestroy();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		h.removeCallbacks(r);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Loading dialogs go with the screen; dismissing one once its window is gone throws.
		dialog.dismiss();
		if (homelist != null) {
			homelist.dialog.dismiss();
		}
	}

	/**
	 * Runs once from onCreateView: program rows and the live id are fetched in the background,
	 * then the list adapter is set on the UI thread.
	 */
	public class Async extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the shared spinner only if it is not already up, so a second run cannot stack
			// dialogs.
			if (dialog != null && !dialog.isShowing()) {
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setMessage("Loading. Please wait...");
				dialog.setIndeterminate(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			// These locals shadow the static url field; url2 is the live-stream address.
			String url = "http://www.tvchannel.example/mobile/programtypes.php?language=english";
			String url2 = "http://www.streamhost.example/hls/hlsurl.php";

			try {
				XMLParser parser = new XMLParser();
				String xml = parser.getXmlFromUrl(url); // getting XML from URL

				Document doc = parser.getDomElement(xml); // getting DOM element

				NodeList nl = doc.getElementsByTagName(KEY_ROW);

				// Guards against repeat runs, since programTypes is final and never cleared.
				if (programTypes.size() == 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						rowId = e.getAttribute("id");

						// Keeps only rows whose id child is one of seven values, which matches the
						// seven pictures in image; kept rows stay in document order.
						if (parser.getValue(e, "id").equals("1")
								| (parser.getValue(e, "id")).equals("4")
								| (parser.getValue(e, "id")).equals("10")
								| (parser.getValue(e, "id")).equals("12")
								| (parser.getValue(e, "id")).equals("20")
								| (parser.getValue(e, "id")).equals("22")
								| (parser.getValue(e, "id")).equals("16")) {
							map.put("id", parser.getValue(e, "id"));
							map.put("name", parser.getValue(e, "name"));
							map.put("plistid", parser.getValue(e, "plistid"));
							map.put("count", parser.getValue(e, "count"));
							// adding HashList to ArrayList
							programTypes.add(map);

						}
					}
				}
			} catch (Exception e) {
			}
			// The response must be a JSON object whose TAG_USER array has at least one object; its
			// TAG_ID string becomes id. On failure id keeps its previous value.
			try {
				HttpClient Client = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url2);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				String ValueContent = Client.execute(httpget, responseHandler);
				JSONObject json = new JSONObject(ValueContent);
				// Getting Array of User
				user = json.getJSONArray(TAG_USER);
				JSONObject c = user.getJSONObject(0);
				// Storing each json item in variable
				id = c.getString(TAG_ID);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// getActivity returns null when the fragment was detached before the download
			// finished, so no adapter is set then.
			if (getActivity() != null) {
				lv.setAdapter(new LazyAdapter3(getActivity()
						.getApplicationContext(), programTypes));
			} else {
				Log.e("Activity is", "null");
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Takes one argument, the chosen day in milliseconds as text, and returns the programs of that
	 * day that have not yet started.
	 */
	public class Gethomelist extends
			AsyncTask<String, Void, ArrayList<HomeItem>> {
		ProgressDialog dialog;
		String ValueContent = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The arrows stay disabled until onPostExecute so a second day load cannot start while
			// this one runs.
			leftarrow.setEnabled(false);
			rightarrow.setEnabled(false);
			dialog = ProgressDialog.show(getActivity(), "Loading", "");
		}

		@Override
		protected ArrayList<HomeItem> doInBackground(String... caltime) {

			// A fresh list each run; onPostExecute sorts this field rather than its result
			// argument, which is the same list.
			homeList = new ArrayList<HomeItem>();
			String obj = VendharApp.ei.GetScheduleForDate(Long.parseLong(caltime[0]));
			Log.e("Obj is: ", obj);
			try {

				JSONArray arr = new JSONArray(obj);
				for (int i = 0; i < arr.length(); i++) {

					JSONObject jsonobj = arr.getJSONObject(i);

					String pgname = jsonobj.getString("program_name");
					String image = jsonobj.getString("program_image");
					String youlink = jsonobj.getString("youtube_link");
					String starttime = jsonobj.getString("start_time");
					String endtime = jsonobj.getString("end_time");
					String episodeno = jsonobj.getString("episode_number");
					SimpleDateFormat sdfsimple = new SimpleDateFormat("h:mmaa");
					sdfsimple.setTimeZone(TimeZone.getDefault());
					// start_time is in seconds, so 90 becomes 90000 ms before comparing with the
					// current time.
					Date dt = new Date(Long.parseLong(starttime) * 1000);
					Date crtdt = Calendar.getInstance().getTime();
					Log.e("start time: ", "" + dt.getTime());
					Log.e("current time: ", "" + crtdt.getTime());
					try {
						// Only programs starting after now are kept, so a day whose programs have
						// all begun shows the nodata text.
						if (dt.getTime() > crtdt.getTime()) {
							homeList.add(new HomeItem(image, pgname, youlink,
									starttime, endtime, Integer
											.parseInt(episodeno)));
						}
					} catch (NumberFormatException e) {
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return homeList;
		}

		@Override
		protected void onPostExecute(ArrayList<HomeItem> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			leftarrow.setEnabled(true);
			rightarrow.setEnabled(true);

			// Sorts by getStarttime's millisecond text; values with the same number of digits
			// order the same as text as they do as numbers.
			Collections.sort(homeList, new Comparator<HomeItem>() {

				@Override
				public int compare(HomeItem s1, HomeItem s2) {
					return s1.getStarttime().compareToIgnoreCase(
							s2.getStarttime());
				}

			});
			if (homeList.size() == 0) {
				nodata.setVisibility(View.VISIBLE);
			} else {
				nodata.setVisibility(View.GONE);
			}
			// If the activity is gone getActivity returns null; the exception is caught and the
			// list keeps its previous adapter.
			try {
				lv.setAdapter(new HomeAdapter(getActivity()
						.getApplicationContext(), homeList));

			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Binds each programTypes row to a program_list view; positions index both data and the image
	 * array.
	 */
	public class LazyAdapter3 extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context context;
		private ArrayList<HashMap<String, String>> data;

		public LazyAdapter3(Context appContext,
				ArrayList<HashMap<String, String>> items) {
			context = appContext;
			data = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final Holder holder;

			// A new view is inflated only when none is recycled; the holder tag saves repeated
			// lookups.
			if (vi == null) {
				vi = inflater.inflate(R.layout.program_list, null);

				holder = new Holder();

				holder.im = (ImageView) vi.findViewById(R.id.imageView1);
				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.artist = (TextView) vi.findViewById(R.id.artist);
				holder.plyid = (TextView) vi.findViewById(R.id.playlist);
				holder.count = (TextView) vi.findViewById(R.id.count);

				vi.setTag(holder); // setting view holder
			} else
				holder = (Holder) vi.getTag();
			HashMap<String, String> programType = data.get(position);

			holder.title.setText(programType.get(KEY_NAME));
			holder.im.setImageResource(image[position]);
			holder.artist.setText(programType.get(KEY_ID));
			holder.plyid.setText(programType.get(KEY_PLAYLISTID));
			holder.count.setText(programType.get(KEY_COUNT));
			// These three fields hold the row's id, playlist id and count for the item click
			// handler to read back, so they stay invisible but laid out.
			holder.artist.setVisibility(View.INVISIBLE);
			holder.plyid.setVisibility(View.INVISIBLE);
			holder.count.setVisibility(View.INVISIBLE);

			return vi;
		}

		public class Holder {
			TextView title, artist, plyid, count;

			ImageView im;

		}
	}

	/**
	 * The checks use count before it changes: leaving the last day (count 6) shows the right
	 * arrow, and reaching today from count 1 hides the left one, so count never goes below 0.
	 */
	private void onLeftArrowClick() {

		c.add(Calendar.DATE, -1);
		Log.e("Count of Days", Integer.toString(count));
		Log.i("Subtracted Date: ", "" + c.getTime());
		if (count == noofdays - 1) {
			rightarrow.setVisibility(View.VISIBLE);
			Log.e("Right Arrow", "Vissible");
		}
		// Evaluates to 1.
		if (count == noofdays - noofdays + 1) {
			leftarrow.setVisibility(View.INVISIBLE);
			Log.e("Left Arrow", "InVissible");
		}

		DateShow = datetoshow.format(c.getTime());
		daytext.setText(DateShow);
		count = count - 1;
		homelist = new Gethomelist();
		// Passes c's milliseconds, which Gethomelist parses as a long.
		homelist.execute(new String[] { Long.toString(c.getTimeInMillis()) });

	}

	/**
	 * Leaving today (count 0) shows the left arrow, and moving from count 5 hides the right one,
	 * so count never passes noofdays - 1.
	 */
	private void onRightArrowClick() {

		c.add(Calendar.DATE, +1);
		Log.e("Count of Days", Integer.toString(count));

		if (count == 0) {
			leftarrow.setVisibility(View.VISIBLE);
			Log.e("Left Arrow", "Vissible");
		}
		if (count == noofdays - 2) {
			rightarrow.setVisibility(View.INVISIBLE);
			Log.e("Right Arrow", "InVissible");
		}
		DateShow = datetoshow.format(c.getTime());
		daytext.setText(DateShow);
		count = count + 1;
		homelist = new Gethomelist();
		homelist.execute(new String[] { Long.toString(c.getTimeInMillis()) });
	}

	@Override
	public void SetNotification(String message) {
		String progname, title, subtit;
		Log.e("Notif data : ", message);
		JSONObject obj;
		try {

			obj = new JSONObject(message);

			progname = obj.getString("class");
			title = obj.getString("title");
			subtit = obj.getString("subtitle");

			// Notification id 1 is fixed, so each new message replaces the one before it.
			displayNotification(getActivity(), title, subtit, 1,
					R.drawable.logo, progname, Program.class);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void displayNotification(Context ctx, String title,
			String subtitle, int notificationId, int logo, String productname,
			Class classname) {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) ctx
				.getSystemService(ns);
		int icon = logo;
		CharSequence tickerText = productname;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = ctx;
		CharSequence contentTitle = title;
		CharSequence contentText = subtitle;
		Intent notificationIntent = new Intent(context, classname);
		notificationIntent.putExtra("progname", productname);
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the tap
		// carries the newest progname extra.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		Notification.Builder builder = new Notification.Builder(getActivity());

		builder.setAutoCancel(true);
		builder.setContentTitle(contentTitle);
		builder.setContentText(contentText);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentIntent(contentIntent);
		// Pattern: wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
		builder.setVibrate(new long[] { 100, 250, 100, 500 });
		// Builds a resource URI from the package name and the raw pop sound's id.
		builder.setSound(Uri.parse("android.resource://" + ctx.getPackageName()
				+ "/" + R.raw.pop));
		builder.build();

		Notification myNotication = builder.getNotification();
		notificationManager.notify(notificationId, myNotication);

	}

	static final int RQS_1 = 0;

	/**
	 * Element and map keys shared by Async's parsing and LazyAdapter3's binding.
	 */
	static final String KEY_ROW = "row"; // parent node
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	static final String KEY_PLAYLISTID = "plistid";
	static final String KEY_COUNT = "count";
}
