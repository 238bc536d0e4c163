/*
 * Shows the videos of one YouTube playlist, whose title and playlist ID arrive as the intent
 * extras "Title" and "PlayListID". onCreate starts an AsyncVideoFetcher. The fetcher shows a
 * spinner dialog, then on a background thread requests the playlistItems endpoint of the YouTube
 * Data API v3, reads the reply into a string and parses its items into VideoDetails. Back on the
 * UI thread the list goes to CustomAdapterForVideoList, or a no-video message is shown when the
 * list is null or empty. Tapping a row reads that row's video ID text and opens YoutubeVideoView
 * with a watch link.
 */
package com.velrero;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrero.utils.CustomAdapterForVideoList;
import com.velrero.utils.VideoDetails;
import com.velrero.utils.YoutubeVideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends ActionBarActivity {
	
    public static final String API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Kept as a field so onDestroy can reach the dialog the task shows.
     */
    AsyncVideoFetcher fetcher;

	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_video_list);
	        
	        final ActionBar ab = getSupportActionBar();
	        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_bg)); 
	        // getExtras returns null when the starting intent carried no extras, so this screen
	        // expects to be launched with both "Title" and "PlayListID" set.
	        Bundle bundle = getIntent().getExtras();
	        String Title = bundle.getString("Title");
	        ab.setTitle(Title);
	        ab.setDefaultDisplayHomeAsUpEnabled(true);
	        ab.setDisplayHomeAsUpEnabled(true);
	        ab.setDisplayShowHomeEnabled(true);
	        String playlist_id = bundle.getString("PlayListID");
	        // The task gets the application context, which it later hands to the adapter; the
	        // dialog itself is built with the activity, since a dialog needs a window.
	        fetcher = new AsyncVideoFetcher(getApplicationContext());
	        // Order matters: doInBackground reads index 0 as the API key and index 1 as the
	        // playlist ID.
	        String s[] = {API_KEY,playlist_id};
	        // An AsyncTask instance can be executed only once, so each creation of the activity
	        // builds its own fetcher.
	        fetcher.execute(s);
			
	        // The listener is set before any adapter exists, so taps only reach it once
	        // onPostExecute has filled the list.
	        ListView lv = (ListView) findViewById(R.id.listView_video);
	        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	                // The adapter fills this row view with the item's video ID. That value is sent
	                // on as a watch link under the key "link".
	                TextView tv = (TextView) view.findViewById(R.id.video_id);
	                String ply = tv.getText().toString() ;

	                Intent i=new Intent(getApplicationContext(),YoutubeVideoView.class);
	                i.putExtra("link","https://www.youtube.com/watch?v="+ply);
	                startActivity(i);

	            }
	        });
	        
	        
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        // The loading dialog goes with its window; dismissing it once the window is gone throws.
	        if (fetcher.progress.isShowing()) {
	            fetcher.progress.dismiss();
	        }
	    }

	    /**
	     * Handles the up arrow enabled above by closing this screen, which returns to the activity
	     * beneath it.
	     */
	    public boolean onSupportNavigateUp() {
	        finish();
	        return true;
	    }


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.video_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Inner, non-static task, so it can call findViewById and runOnUiThread on the enclosing
	 * activity. Its parameters are the API key and the playlist ID. Its result is the parsed list,
	 * or null when the HTTP request failed.
	 */
	public class AsyncVideoFetcher extends AsyncTask<String, Void, List<VideoDetails>>
	{
		/**
		 * Created in onPreExecute, so it stays null until the task has started.
		 */
		private ProgressDialog progress;
		List<VideoDetails> result;
		Activity activity;
		Context context;

		public AsyncVideoFetcher(Context cxt) {
			context = cxt;
		}	    	

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Uses the activity rather than the stored application context, because showing a
            // dialog needs the activity's window token.
            progress = new ProgressDialog(VideoListActivity.this);
            progress.setMessage("Please Wait..");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);;
            progress.show();

        }
		
		@Override
		protected List<VideoDetails> doInBackground(String ... params) {
			
			List<VideoDetails> list;
			String API_KEY = params[0]; 
			String PlayListID = params[1];
			// maxResults=10 caps the reply at ten playlist entries, and no page token is sent, so
			// only the first page is loaded.
			String getURL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=10&playlistId="+PlayListID+"&key="+API_KEY;

			// Gives null on any network or HTTP failure, and an empty list when the body has no
			// "items" array.
			list = getJSON(getURL);
			
			return list;
		}
		
		@Override
        protected void onPostExecute(final List<VideoDetails> result) {
            super.onPostExecute(result);
            this.result = result;
            // onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable at
            // once instead of queuing it.
            VideoListActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                	
                	
                    ListView lv = (ListView) findViewById(R.id.listView_video);
                    TextView tv = (TextView) findViewById(R.id.noVideoText) ;
                    // result is null when the request failed
                    if(result != null && result.size()>0)
                    {
                    	tv.setVisibility(View.GONE);
                    	CustomAdapterForVideoList ca = new CustomAdapterForVideoList(context, result);
                    	lv.setAdapter(ca);	
                    }
                    else
                    {
                    	lv.setVisibility(View.GONE);
                    	tv.setVisibility(View.VISIBLE);
                    }
                }
            });
            
            // Dismissed once the list or the empty message is in place; onDestroy repeats the
            // isShowing check for the case where the activity goes first.
            if(progress.isShowing())
            {
            	progress.dismiss();
           	}
           

     	}
		
		/**
		 * Opens a GET connection, reads the whole body as text and parses it. A malformed URL, a
		 * protocol error or an IOException leaves the result null after the stack trace is
		 * printed; an HTTP error status reaches this code as an IOException from getInputStream.
		 * The finally block disconnects whenever a connection was opened.
		 */
		private List<VideoDetails> getJSON(String getURL) {
			
			List<VideoDetails> list_of_video=null;
			HttpURLConnection conn = null;
			try {		
				
				URL url = new URL(getURL);
				conn = (HttpURLConnection) url.openConnection();
				// Reads time out after 20 s without data and connecting after 25 s; either timeout
				// raises an IOException that is caught below.
				conn.setReadTimeout(20000 /* milliseconds */);
				conn.setConnectTimeout(25000 /* milliseconds */);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
			 
				InputStream is = conn.getInputStream();
				String response = convertInputStreamToString(is);
				System.out.println(" response : "+response);
				Log.e("Data", response);
				list_of_video = readAndParseJSON(response);
				is.close();
					
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return list_of_video;
						
		}
		
		/**
		 * Walks the "items" array and builds one VideoDetails per entry from its snippet:
		 * publishedAt, title, the medium thumbnail URL, position and resourceId.videoId. If the
		 * body is not a JSON object or has no "items", an empty list is returned. An item missing
		 * any of these fields is logged and skipped, so the list can be shorter than the array.
		 */
		private List<VideoDetails> readAndParseJSON( String data ){
			
			List<VideoDetails> list = new ArrayList<VideoDetails>();
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONObject(data).getJSONArray("items");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonArray == null) {
				return list;
			}

			for (int i = 0; i < jsonArray.length(); i++)
			{
				try
				{
					String publishedAt = jsonArray.getJSONObject(i).getJSONObject("snippet").getString("publishedAt");
					String title = jsonArray.getJSONObject(i).getJSONObject("snippet").getString("title");
					String thumbnailURL = jsonArray.getJSONObject(i).getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("medium").getString("url");
					int position = jsonArray.getJSONObject(i).getJSONObject("snippet").getInt("position");
					String videoID = jsonArray.getJSONObject(i).getJSONObject("snippet").getJSONObject("resourceId").getString("videoId");
					Log.e("Parsed Data", title+"  " + thumbnailURL + "  " + videoID);
					VideoDetails vd = new VideoDetails();
					vd.setTitle(title);
					vd.setThumbnail(thumbnailURL);
					vd.setVideoID(videoID);
					vd.setPublishedAt(publishedAt);
					vd.setPosition(position);
					list.add(vd);
					Log.e("List Data", list.toString());

				}catch (JSONException e) {

					Log.e("Exception in JSON", "Exception thrown in JSON parsing for program");
				}
			}
			return list;
		}
		
		private String convertInputStreamToString(InputStream inputStream) throws IOException{
			
			// readLine strips line breaks, so the lines are joined without them; JSON only allows
			// breaks as whitespace, so parsing is unaffected.
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
			String line = "";
			String result = "";
			while((line = bufferedReader.readLine()) != null)
				result += line;

			// The caller closes this stream again; closing a stream that is already closed has no
			// effect.
			inputStream.close();
			return result;
			
		}
		
	}    
}
