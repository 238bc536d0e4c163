/*
 * Plays one YouTube video in its own activity. onCreate reads the "link" extra, extracts the video
 * id by regular expression into VIDEO_ID and starts player initialization with this activity as
 * the listener. On success, the player gets two listeners that only log, and the video loads
 * unless the player state was restored. On a recoverable failure, a dialog is shown and
 * onActivityResult retries initialization. An empty link shows a not-available toast and closes
 * the activity.
 */
package com.velrero.utils;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrero.R;
import com.velrero.VendharApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeVideoView extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	YouTubePlayer player;
	/**
	 * Class-level field, written in onCreate before initialize and read later in
	 * onInitializationSuccess.
	 */
	public static String VIDEO_ID;
	/**
	 * Request code for the recovery dialog; onActivityResult matches it to decide whether to
	 * retry.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtubeview);

		Tracker t = ((VendharApp) getApplication())
				.getTracker(VendharApp.TrackerName.APP_TRACKER);
		t.setScreenName("Youtube View ");
		t.send(new HitBuilders.ScreenViewBuilder().build());

		YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		String youlink = getIntent().getStringExtra("link");
		if (youlink.length() != 0) {
			VIDEO_ID = getYouTubeId(youlink);
			// initialize with API_KEY
			try {
				youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
			} catch (Exception e) {
				// If initialize throws, the activity closes instead of showing an empty player.
				finish();
			}
		} else {
			Toast.makeText(YoutubeVideoView.this,
					getString(R.string.videontavail), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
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

	/**
	 * Gets video ID from the YouTube URL, or "error" if none is found.
	 */
	private String getYouTubeId(String youTubeUrl) {
		// The lookbehind anchors on one of four URL markers, and the match runs up to the first #,
		// & or ?. For example, text ending in watch?v=abc&t=10 gives abc.
		String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(youTubeUrl);
		if (matcher.find()) {
			return matcher.group();
		} else {
			// With no marker found, this literal is stored in VIDEO_ID and later passed to
			// loadVideo.
			return "error";
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult errorReason) {
		// A recoverable error shows the library's dialog, and its result returns to
		// onActivityResult under RECOVERY_DIALOG_REQUEST. Any other error is shown as a long
		// toast.
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			String errorMessage = String.format(
					getString(R.string.error_player), errorReason.toString());
			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider arg0,
			YouTubePlayer youTubePlayer, boolean wasRestored) {
		player = youTubePlayer;
		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);

		// Start buffering
		if (!wasRestored) {
			// A restored player keeps its previous video and position, so loading here only on a
			// fresh start avoids restarting it.
			player.loadVideo(VIDEO_ID);
		}

	}

	/**
	 * Both listener fields are built at construction, so they exist before onInitializationSuccess
	 * attaches them; every callback only writes a log line.
	 */
	private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

		@Override
		public void onBuffering(boolean arg0) {

			Log.e("yotubeplayer", "onBuffering");
		}

		@Override
		public void onPaused() {

			Log.e("yotubeplayer", "onPaused");
		}

		@Override
		public void onPlaying() {

			Log.e("yotubeplayer", "onPlaying");
		}

		@Override
		public void onSeekTo(int arg0) {

			Log.e("yotubeplayer", "onSeekTo");
		}

		@Override
		public void onStopped() {

			Log.e("yotubeplayer", "onStopped");
		}

	};

	private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

		@Override
		public void onAdStarted() {

			Log.e("yotubeplayer", "onAdStarted");
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason arg0) {

			Log.e("yotubeplayer", "ErrorReason arg0 " + arg0.toString());
		}

		@Override
		public void onLoaded(String arg0) {

			Log.e("yotubeplayer", "onLoaded");
		}

		@Override
		public void onLoading() {

			Log.e("yotubeplayer", "onLoading");
		}

		@Override
		public void onVideoEnded() {

			Log.e("yotubeplayer", "onVideoEnded");
		}

		@Override
		public void onVideoStarted() {

			Log.e("yotubeplayer", "onVideoStarted");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization if user performed a recovery action
			getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
		}
	}

	private YouTubePlayer.Provider getYouTubePlayerProvider() {
		// The layout's player view serves as the provider, so a retry initializes the same view
		// that onCreate used.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
}
