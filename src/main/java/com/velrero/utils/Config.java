/*
 * Static fields shared across the app: an analytics ID, an activity and a context, login flags
 * with a user name and IDs, and a YouTube API key constant.
 */
package com.velrero.utils;

import android.app.Activity;
import android.content.Context;

public class Config {
	
	public static String Google_AnalyticsId; 
	public static Activity act;
	public static Context cntxt;
	public static boolean isloggedin=false;
	public static boolean fbloggedin = false;
	public static boolean twtloggedin=false;	
	public static String username = "";
	public static String twtimageurl;
	public static String fbuserid = "";

	public static final String Youtube_API_KEY = "YOUR_YOUTUBE_API_KEY";

}
