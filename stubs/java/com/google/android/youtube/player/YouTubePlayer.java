package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's player and its listener types.
 */
public interface YouTubePlayer {

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlaybackEventListener(PlaybackEventListener listener);

	void loadVideo(String videoId);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onBuffering(boolean isBuffering);

		void onPaused();

		void onPlaying();

		void onSeekTo(int newPositionMillis);

		void onStopped();
	}

	interface PlayerStateChangeListener {
		void onAdStarted();

		void onError(ErrorReason reason);

		void onLoaded(String videoId);

		void onLoading();

		void onVideoEnded();

		void onVideoStarted();
	}

	enum ErrorReason {
		UNKNOWN
	}
}
