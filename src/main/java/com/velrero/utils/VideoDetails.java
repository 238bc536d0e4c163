/*
 * Holds one playlist video's title, thumbnail, video id, publish time and position.
 */
package com.velrero.utils;

/**
 * One video of a playlist.
 */
public class VideoDetails {
	/**
	 * publishedAt and position have setters but no getters here.
	 */
	private String title, thumbnail, videoID, publishedAt;
	/**
	 * Defaults to 0 until setPosition is called.
	 */
	private int position;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
