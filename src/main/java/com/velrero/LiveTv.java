/*
 * An activity that downloads a JSON document, picks one stream address from it according to the
 * "type" extra, and plays that address in the VideoView. onCreate binds the views, reads the extra
 * and, only when a network is up, starts JsonTasks. The task's background step fills the shared
 * result field, and its UI step starts playback and hides the progress views. The connection,
 * reader and result are activity fields written from the background thread.
 */
package com.velrero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer2.VideoView;

public class LiveTv extends AppCompatActivity {
    private InterstitialAd mInterstitialAd;

    VideoView videoView;
    /**
     * The endpoint for JsonTasks; its reply must hold an "hls" array whose first object carries
     * the stream addresses.
     */
    String url = "http://streaming.example/hls/hlsurl.php";
    HttpURLConnection connection;
    BufferedReader reader;
    String result;

    InputStream stream;

    ProgressBar progressBar;
    TextView loading;
    ImageView loading_image;
    LinearLayout linearLayout, layoutProgress;
    /**
     * Passed unchanged to the player's aspectRatio after playback starts.
     */
    int aspectRatio = 3;
    String videoResult = "";
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    boolean isFirstTime = false;
    String type;
    int stopPosition;

    /**
     * Returns the chosen address, or null on any URL, I/O or JSON error; on null the UI step
     * leaves the progress views showing.
     */
    private class JsonTasks extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {


            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }


                String finalJson = buffer.toString();
                JSONObject parrentObject = new JSONObject(finalJson);
                JSONArray parrentArray = parrentObject.getJSONArray("hls");

                JSONObject finalObject = parrentArray.getJSONObject(0);

                // matches takes a regular expression, but these patterns have no special
                // characters, so only the exact strings "liveTV" or "liveNews" select a key. Any
                // other type leaves result as it was, which is null on the first run.
                if (type.matches("liveTV")) {
                    result = finalObject.getString("vendhar");
                }
                if (type.matches("liveNews")) {
                    result = finalObject.getString("vendharnews");
                }
                return result;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure, releasing the connection and reader before the
                // value is returned.
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                videoResult = s;
                // setVideoPath returns the view, so the path is set and playback started in one
                // chain.
                videoView.setVideoPath(videoResult).getPlayer().start();
                videoView.getPlayer().aspectRatio(aspectRatio);
                progressBar.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);
        layoutProgress = (LinearLayout) findViewById(R.id.linear_progress);
        videoView = (VideoView) findViewById(R.id.video_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        loading = (TextView) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        isFirstTime = preferences.getBoolean("IsFirstTime", false);

        mInterstitialAd = new InterstitialAd(this);

        // type must be read before the task starts, since doInBackground reads it.
        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
        }

        // Without a network the task is never started and the loading views stay visible.
        if (isNetworkAvailable()) {
            new JsonTasks().execute(url);
        }

    }


    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Only landscape is handled: the action bar is hidden when the activity has one.
        if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getSupportActionBar()!= null) {
                getSupportActionBar().hide();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Opens ThirdActivity after the default back handling, then finishes this activity.
        startActivity(new Intent(getApplicationContext(), ThirdActivity.class));
        finish();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // True when the active network is connected or still connecting; a null active network
        // means no connection.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Only an empty path is handled, by showing a toast; the method never starts playback itself.
     */
    void playfunction(String videoUrl) {
        if (videoUrl.equals("")) {
            Toast.makeText(this, "Please set the video path for your media file", Toast.LENGTH_LONG).show();
        }
    }

}
