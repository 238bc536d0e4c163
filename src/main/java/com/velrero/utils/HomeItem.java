/*
 * Holds one schedule entry that Gethomelist builds from the schedule JSON and sorts by start time.
 * The start time is kept as the seconds text it arrived in and converted to milliseconds text on
 * each read.
 */
package com.velrero.utils;

public class HomeItem {
	private String imageurl, progname, youtubelink, endtime;
	private int epino;
	private String starttime;

	public HomeItem(String image, String pgname, String youlink,
			String startTime, String endTime, int episodeno) {
		this.imageurl = image;
		this.progname = pgname;
		this.youtubelink = youlink;
		// Kept in seconds as given.
		this.starttime = startTime;
		this.endtime = endTime;
		this.epino = episodeno;

	}

	public int getEpino() {
		return epino;
	}

	public void setEpino(int epino) {
		this.epino = epino;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getProgname() {
		return progname;
	}

	public void setProgname(String progname) {
		this.progname = progname;
	}

	public String getYoutubelink() {
		return youtubelink;
	}

	public void setYoutubelink(String youtubelink) {
		this.youtubelink = youtubelink;
	}

	public String getStarttime() {
		// For "90" this returns "90000"; text that is not a whole number throws
		// NumberFormatException here, not in the constructor.
		return Long.parseLong(starttime) * 1000 + "";
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
