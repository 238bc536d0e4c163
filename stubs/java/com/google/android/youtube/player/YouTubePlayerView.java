package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube player view (a renderer, not served here): initialize always succeeds
 * with a player that plays nothing and keeps the id of the video it was asked to load.
 */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private String loadedVideoId;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, new YouTubePlayer() {
			public void setPlayerStateChangeListener(PlayerStateChangeListener l) {
			}

			public void setPlaybackEventListener(PlaybackEventListener l) {
			}

			public void loadVideo(String videoId) {
				loadedVideoId = videoId;
			}
		}, false);
	}

	public String getLoadedVideoId() {
		return loadedVideoId;
	}
}
