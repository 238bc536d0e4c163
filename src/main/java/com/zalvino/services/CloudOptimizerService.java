/*
 * Handles each queued intent on the IntentService worker thread and branches on its ServiceId
 * extra. The branches refresh the stored interactive sessions for a watermark, post error logs,
 * send watchlist, genre and response records as GET query strings, fetch a user's watchlist and
 * any sessions missing from the local database, forward location or a Facebook id, and create or
 * update the installation record. Most branches read the base URL from the "eywasdkprefs"
 * SharedPreferences, cached in the shared AppState.sdkPrefs field, and store their results in
 * those prefs (InstallationId, DBVersion, UserWatchList) or in the INTERACTIVETB table. For
 * SAVEINSTALLATION, checkInstallation must run first, because matchInstallation fills the static
 * installationDocId and updatedAtDates fields that the update path then reads.
 */
package com.zalvino.services;

import Eywa.AppState;
import Eywa.DatabaseManager;
import Eywa.InteractiveSession;
import Eywa.LocationTracker;
import Eywa.Logger;
import Eywa.UserSession;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.zalvino.eywasdk.SessionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that exchanges data with the backend according to the ServiceId passed in the intent extras.
 */
public class CloudOptimizerService extends IntentService {
	
	/**
	 * "CloudOptimizer" is the name IntentService gives its worker thread. Intents are handled one
	 * at a time on that thread, in arrival order.
	 */
	public CloudOptimizerService() {
		super("CloudOptimizer");
		
	}
	
	
	// Converts the contents of an InputStream to a String.
		private String readStream(InputStream stream) throws IOException {
		    // Joins the lines with no separator, so line breaks in the body are lost. For example,
		    // a body of "a", newline, "b" becomes "ab". The JSON parsers that callers use do not
		    // need those breaks.
		    String result = "";
		    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		    String line = "";
		    while((line = reader.readLine())!= null){
		    	result = result+line;
		    }

		    // The caller's stream is closed here, so callers must not read from it after this
		    // returns.
		    stream.close();
		    return result;
		}
		
		/**
		 * Searches the installation index and reports whether any document's MACAddress matches
		 * this device. It returns false when there is no ServerLocation, when a network error
		 * occurs, or when no document matches. When a document matches, it also updates
		 * installationDocId, AppState.userName and updatedAtDates through matchInstallation.
		 */
		private boolean checkInstallation(){
			InputStream instStream =null;
			String url = "";
			
			boolean installationExists = false;
			// Loads the prefs lazily. This needs AppState.context to be non-null, which
			// onHandleIntent checks before any branch runs.
			if (AppState.sdkPrefs == null) {
				AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
			}
			if(AppState.sdkPrefs != null){
	        	url = AppState.sdkPrefs.getString("ServerLocation", "");
	        }
	        // ServerLocation is expected to end with one separator character, which is dropped
	        // before "/elasticsearch" is appended. For example, a location ending in "/api/"
	        // yields ".../api/elasticsearch?...". Without a ServerLocation nothing is searched.
	        if (url.length() == 0) {
	        	Logger.warn("Unable to get server location");
	        	return false;
	        }
	        // The size parameter asks for up to 1000000 documents in one response, so
	        // matchInstallation can scan all installations in a single pass. q=* does not filter
	        // the search.
	        url = url.substring(0, url.length()-1)+"/elasticsearch?index=installation&m=search&q=*&size=1000000";
			try
			{  
				URL usrQueryUrl = new URL(url);
				HttpURLConnection urlConnection = (HttpURLConnection) usrQueryUrl.openConnection();
				// A read timeout of 20 s and a connect timeout of 25 s. Either timeout surfaces as
				// an IOException, which the catch below turns into a false result.
				urlConnection.setReadTimeout(20000 /* milliseconds */);
				urlConnection.setConnectTimeout(25000 /* milliseconds */);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				instStream = urlConnection.getInputStream();
				
				// readStream has already closed instStream, so the close on the next line is a
				// second close of the same stream.
				installationExists = matchInstallation(readStream(instStream));
				instStream.close();
				
			}catch(MalformedURLException me){
				me.printStackTrace();
			}catch(IOException ie){
				ie.printStackTrace();
			}
			return installationExists;
		}
		/**
		 * Returns false only when the body parses and hits.hits is an empty array. For example,
		 * {"hits":{"hits":[]}} gives false. A body that cannot be parsed, or that has no hits
		 * object, leaves the result true, so CHECKINSTALLATION then posts nothing.
		 */
		private boolean hasHits(String result){
			boolean nonZeroHits = true;
			try{
				JSONObject jsonObj = new JSONObject(result);
				JSONObject hits = jsonObj.getJSONObject("hits");
				JSONArray jArray = hits.getJSONArray("hits");
				if(jArray.length()==0){
				
					nonZeroHits = false;
				}
		}catch(JSONException je){
			je.printStackTrace();
		}
			return nonZeroHits;
		}
		/**
		 * Compares each hit's _source.MACAddress with the device address, ignoring case. On the
		 * first match it stores the hit's _id, its UserName and its UpdatedAt array, then stops.
		 * If the matching hit has no UserName or UpdatedAt, the JSONException arrives after
		 * installationExists and installationDocId are already set. The method then returns true
		 * and leaves updatedAtDates unchanged.
		 */
		private Boolean matchInstallation(String result){
			final String macAddr = UserSession.getInstance().getMacAddress();
			Logger.warn("My Mac ID "+macAddr);
			boolean installationExists = false;
			// When the device reports this fixed address, the search results are not examined and
			// the method returns false.
			if(!macAddr.equalsIgnoreCase("02:00:00:00:00:00")){
				try{
					JSONObject jsonObj = new JSONObject(result);
					JSONObject hits = jsonObj.getJSONObject("hits");
					JSONArray jArray = hits.getJSONArray("hits");
					for(int j=0; j<jArray.length(); j++){
						JSONObject source = jArray.getJSONObject(j).getJSONObject("_source");
						String id = source.getString("MACAddress");
						if(id.equalsIgnoreCase(macAddr)){
							installationExists = true;
							installationDocId = jArray.getJSONObject(j).getString("_id");
							AppState.userName = source.getString("UserName");
							updatedAtDates = source.getJSONArray("UpdatedAt");
							Logger.warn("Already Installed");
							break;
							
						}else{
							// The loop breaks on the first match, so this reset only runs while
							// nothing has matched yet. The result is true only after a match.
							installationExists = false;
						}
					}
				}catch(JSONException je){
					je.printStackTrace();
				}
			}
			return installationExists;
		}
			/**
			 * Static, so it keeps its value across intents in the same process until the next
			 * match overwrites it. The SAVEINSTALLATION update path uses it both as the document
			 * id in the URL and as the stored InstallationId.
			 */
			public static String installationDocId;
			/**
			 * Holds the UpdatedAt timestamps of the matched installation. SAVEINSTALLATION appends
			 * the current time to this array and posts the whole array back.
			 */
			static private JSONArray updatedAtDates;
			public static boolean installed = false;
		
	/**
	 * Returns quietly when AppState.context has not been set or the intent has no extras. The
	 * ServiceId comparison ignores case, and an unknown ServiceId matches no branch, so nothing
	 * happens. Each branch ends by falling through or returning early. Because the worker is
	 * serial, a branch that blocks or sleeps delays every intent queued behind it.
	 */
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	@Override
    protected void onHandleIntent(Intent intent) {
		// Every branch needs AppState.context, either for the prefs or for the database.
		if(AppState.context==null){
			return;
		}
        // Gets data from the incoming Intent
        Bundle bundle = intent.getExtras();
        if(bundle==null){
        	Logger.debug("CloudOptimizerService - Service Params empty");
        	return;
        }
        Logger.debug("CloudOptimizerService - Starting...");
        String serviceId = bundle.getString("ServiceId");
        Logger.debug("Service id is " + serviceId);
        // Replaces every local session for WatermarkId with the server's copy, then refreshes
        // DBVersion, then starts ImageDownloader and notifies listeners. Any early return inside
        // the synchronized block leaves onHandleIntent entirely, which also skips the image
        // download and the notification.
        if (serviceId.equalsIgnoreCase("INTERACTIVESESSION") == true)
        	
        {
        	 Logger.debug("starting is service");

        	 String watermarkId = bundle.getString("WatermarkId");

			Logger.debug("Update for watermark " + watermarkId);
			if (AppState.context == null) {
				Logger.warn("Context is null");
			}
			// The DatabaseManager is created lazily and shared through AppState. It must exist
			// before the synchronized statement, because the instance itself is the lock.
			if (AppState.databaseManager == null) {
				AppState.databaseManager = new DatabaseManager(AppState.context);
			}
			
			// Everything up to the DBVersion write runs while holding the lock on
			// AppState.databaseManager, including both network requests.
			synchronized (AppState.databaseManager) {
				
				Logger.debug("Starting query");
				// Selects the rows whose WATERMARKID equals the extra. A null watermarkId is
				// passed as the text "null" by String.valueOf.
				String squery = "WATERMARKID=?";
				String[]iquery = { "_id", "WATERMARKID" };
				
				Cursor cursor = AppState.databaseManager.getHelper(AppState.context).getReadableDatabase()
						.query("INTERACTIVETB", iquery, squery, new String[] { String.valueOf(watermarkId) },
								null, null, "_id");
				if (cursor != null && cursor.getCount() != 0) {
					Logger.debug("deleted " + watermarkId);
					long tempId2 = -1;
					
					cursor.moveToFirst();
					if (AppState.sessionIdMap == null) {
						
						AppState.sessionIdMap = new HashMap<>();
						
					}
					// For each old row, removes its _id (as a string key) from
					// AppState.sessionIdMap before deleting the row, so no map entry points at a
					// deleted session.
					do {

						tempId2 = cursor.getLong(0);
						AppState.sessionIdMap.remove(String.valueOf(tempId2));
						
						Logger.info("hash tempid removed " + tempId2);
						AppState.databaseManager.deleteSession(Long.valueOf(tempId2));
					} while (cursor.moveToNext());

				}

				// cursor.close() is reached whether or not any rows matched.
				cursor.close();

				Logger.info("insert " + watermarkId);
				long tempId = -1;
				
				// Reads every remaining row ordered by _id, so moveToLast finds the highest id.
				// New sessions are numbered from one above it. For example, a highest _id of 41
				// gives tempId 42 and sessions 42, 43 and so on.
				Cursor cursor2 = AppState.databaseManager.getHelper(AppState.context).getReadableDatabase()
						.query("INTERACTIVETB", iquery, null, null,
								null, null, "_id");
				
				if (cursor2 != null && cursor2.getCount() > 0) {
					
					cursor2.moveToLast();
					tempId = cursor2.getLong(cursor2.getColumnIndex("_id"));
				}
				// An empty table gives no base for numbering. This path starts
				// InteractiveSessionService instead and returns, so no download, DBVersion refresh
				// or image step happens.
				if (tempId == -1) {
					Intent is = new Intent(AppState.context,
							InteractiveSessionService.class);
					AppState.context.startService(is);
					cursor2.close();
					
					return;

				} else {
					
					tempId = tempId + 1;
				}
				
				cursor2.close();
				
				// The cast keeps only the low 32 bits of the id, so ids beyond the int range would
				// wrap.
				int index = (int) tempId;
				HttpClient httpClient = new DefaultHttpClient();
				if (AppState.sdkPrefs == null) {

					AppState.sdkPrefs = AppState.context.getSharedPreferences(
							"eywasdkprefs", Context.MODE_PRIVATE);

				}
				String getLocation = "";
				getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
				if (getLocation.length() <= 0) {
					Logger.warn("Unable to get server location");
					return;
				}
				// Unlike the search URLs, the whole ServerLocation is used here, so it must end
				// with a separator. For example, a location ending in "/api/" gives
				// ".../api/getallsessiondatabywmid?WatermarkId=7". The watermark id is not
				// URL-encoded.
				String path = "getallsessiondatabywmid?WatermarkId=";
				String finalPath = getLocation + path + watermarkId;
				HttpGet get = new HttpGet(finalPath);

				ResponseHandler<String> resHandler = new BasicResponseHandler();
				String responseBody = null;
				// The loop repeats only when the handler yields null. Any exception, including
				// BasicResponseHandler rejecting a status of 300 or above, ends the whole intent.
				while (responseBody == null) {
					try {
						responseBody = httpClient.execute(get, resHandler);
					} catch (Exception e) {
						Logger.warn("Couldnt download results");
						return;
					}
				}
				Logger.verbose("Final Result: ", responseBody);
				JSONArray jsonArrayResult = null;
				try {
					// The body is expected to be an array of single-key objects, each mapping a
					// session object id to its data, such as [{"id1":{...}}].
					jsonArrayResult = new JSONArray(responseBody);
				} catch (JSONException jex) {
					Logger.warn("Invalid content");
					return;
				}
				Logger.debug("JsonArray Length: ",
						"" + jsonArrayResult.length());
				
				// Element i becomes session number index + i. A session whose JSON fails is
				// skipped silently, but it still uses up its number, so the stored numbers can
				// have gaps.
				for (int i = 0; i < jsonArrayResult.length(); i++) {
					JSONObject jsonObj = jsonArrayResult.optJSONObject(i);
					// Only the first key of each element is read. Any further keys are ignored.
					String objId = jsonObj.keys().next();
					try {
						JSONObject isObject = jsonObj.getJSONObject(objId);
						Logger.info("isobject in update is "
								+ isObject.toString());
						InteractiveSession session = SessionHelper.createSession(objId,
								isObject, index + i);

						AppState.databaseManager.insertSession(session);

					} catch (JSONException jsonEx) {

					}
				}
				// The license key builds the query "Licence:<key>:*:*". With no key the method
				// returns here, which skips the image download and the notification.
				String v2dbVersion = null;
				v2dbVersion = AppState.sdkPrefs.getString("LicenseKey",
						"");
				if (v2dbVersion.length() == 0) {
					return;
				}
				String v2dbVersionUrl = "licensedbversion?LicenceKey=Licence:"
						+ v2dbVersion + ":*:*";
				// This request uses AppState.licenseServerUrl, a base separate from
				// ServerLocation, and reuses the same HttpClient.
				String dbVersionUrlString = AppState.licenseServerUrl
						+ v2dbVersionUrl;
				HttpGet getVersion = new HttpGet(dbVersionUrlString);
				ResponseHandler<String> dbVersionResHandler = new BasicResponseHandler();
				String response = null;
				while (response == null) {
					try {
						response = httpClient.execute(
								getVersion, dbVersionResHandler);
				
					} catch (Exception e) {
						Logger.warn("Couldnt download version");
						return;
					}
				}
				// An empty body returns without storing a DBVersion and without starting the image
				// download.
				if (response.length() == 0) {
					return;
				}
				try {

					// The response is expected to be an object with one wrapper key whose value
					// holds DBVersion. Only the first key is read, and any parsing failure returns
					// early.
					JSONObject root = new JSONObject(response);
					String objId = root.keys().next();
					JSONObject jsonObject = root
							.getJSONObject(objId);
					String dbVersion = jsonObject
							.getString("DBVersion");

					SharedPreferences.Editor sEditor = AppState.sdkPrefs
							.edit();
					sEditor.putString("DBVersion", dbVersion);
					sEditor.commit();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}

        	 	 // Reached only after both downloads succeed and DBVersion is stored, and this
        	 	 // runs after the database lock is released. ImageDownloader receives the
        	 	 // watermark under the "wid" key.
        	 	 Intent intent2 = new Intent(AppState.context, ImageDownloader.class);
        	 	 Bundle b2 = new Bundle();
        	 	 b2.putString("wid",watermarkId);
        	 	intent2.putExtras(b2);
        	    	 AppState.context.startService(intent2);
				
				SessionHelper.notifySessionsUpdated();
				
        }
        //Sends the error log details to the server
        else if (serviceId.equalsIgnoreCase("ERRORDUMP") == true){
        	Logger.info("Saving error log information");
      	AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
      	String url = "";
      	if(AppState.sdkPrefs != null){
  		url = AppState.sdkPrefs.getString("ServerLocation", "");
  		}
  		// With no ServerLocation the URL stays empty. Any exception while building or sending the
  		// request is swallowed, and the finally block shuts the client's connection manager down
  		// in every case.
  		if(url.length() > 0 ){
  			 url += "logdump";
  		}
  		HttpClient httpClient = new DefaultHttpClient();
  		try {
  			HttpPost post = new HttpPost(url);
  			JSONObject json = new JSONObject();
  			// AppState.installationId fills both LogId and InstallationId.
  			json.put("LogId", AppState.installationId);
  			json.put("LogData", bundle.getString("ErrorData"));
  			// Timestamp uses the Date.toString text in the device's default time zone, not a fixed
  			// machine-readable format.
  			json.put("Timestamp", Calendar.getInstance().getTime().toString());
  			json.put("InstallationId", AppState.installationId);

  			StringEntity se = new StringEntity(json.toString());
  			post.addHeader("content-type", "application/json");
  			post.addHeader("Accept","application/json");
  			post.setEntity(se);
  			// The status code is only logged. A failed post is not retried.
  			HttpResponse response = httpClient.execute(post);
  			Logger.debug(new StringBuilder("Status code is ").append(response.getStatusLine().getStatusCode()).toString());
  			
  
  		} catch (Exception e) {
  			return;
  		} finally {
  			httpClient.getConnectionManager().shutdown();
  		}
        }
        else if(serviceId.equalsIgnoreCase("SAVEUSER") == true)
        {
        
        	Logger.debug("adding to watchlist in service");
        	
        	String params = "";
        	try {
            	UserSession.getInstance().getInstallationInfo();
            	if(bundle.getString("Watchlist") != null){
            		JSONObject watchlistobj = new JSONObject(bundle.getString("Watchlist"));
            	AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
            	   String instId = AppState.sdkPrefs.getString("InstallationId", "");
            	   if(instId != null && instId.length() > 0){
            		 
            		   // The result looks like
            		   // "InstallationId=abc&InteractiveSessionId=...&AppState=...&Latitude=...&Longitude=...&TimeStamp=...&WatermarkId=...".
            		   // The values are not URL-encoded.
            		   params = params + "InstallationId=" +instId;
            	   }
            	   else{
            		
            		   params = params + "UserId=" + UserSession.getInstance().getUserId(); 
            	   }
                   params = params + "&";
                   params = params + "InteractiveSessionId=" + watchlistobj.getString("ObjectId");
                   
                   params = params + "&";
                   params = params + "AppState=" + watchlistobj.getString("AppState");
                   
                   params = params + "&";
                   params = params + "Latitude=" + watchlistobj.getString("Latitude");
                   
                   params = params + "&";
                   params = params + "Longitude=" + watchlistobj.getString("Longitude");
                   
                   params = params + "&";
                   params = params + "TimeStamp=" + watchlistobj.getString("TimeStamp");
                   
                   params = params + "&";
                   params = params + "WatermarkId=" + watchlistobj.getString("WatermarkId");
                   Logger.debug("adding to parse watchlistobj " + watchlistobj);
            	}
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			}
			
			try {
				if(bundle.getString("RedeemListDetails") != null){
				new JSONObject(bundle.getString("RedeemListDetails"));
				}
			} catch (JSONException e1) {
				
				e1.printStackTrace();
			}
			
			//Querying the server only when we have valid parameters to save in the user list
			 if(params.length() > 0){
	          URL url = null;
	          String finalurl = "";
	          try {
	        	  String getLocation = "";
	        	  AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
	         	   if(AppState.sdkPrefs != null)
	         	   {
	         		   getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
	         	   }
	         	  // With no ServerLocation, finalurl stays empty. new URL("") then throws
	         	  // MalformedURLException, url stays null, and nothing is sent.
	         	  if(getLocation.length() > 0 ){
	         		 finalurl = getLocation + "watchlist?" + params;
	         	  }else{
	         		 Logger.debug("final url is empty"); 
	         	  }
	              
	              Logger.debug("Finalurl = " + finalurl);
	              url = new URL(finalurl);

	          } catch (MalformedURLException e) {
	        	 
	          }
	          if (url != null) {
	              try {

	            	  URLConnection conn = null;
	                  // Each pass opens a new connection. Reading and closing the input stream
	                  // carries out the request, after which the response code is available.
	                  while (true) {
	                      conn = url.openConnection();
	                      // Replaces any default Accept-Encoding header with an empty value.
	                      conn.setRequestProperty("Accept-Encoding", "");
	                      Logger.debug("Started conn");
	                      conn.getInputStream().close();
	                      final int retVal = ((HttpURLConnection) conn)
	                              .getResponseCode();

	                      Logger.debug("got stream " + retVal);
	                      // 200 and 204 end this loop. Any other status below 400 resends the
	                      // request every 2 s, while 400 and above make getInputStream throw,
	                      // which ends the attempt through the catch.
	                      if (retVal == 204 || retVal == 200) {
	                          Logger.debug("Done writing to acme backend");
	                          return;

	                      }
	                 // The sleep blocks the worker thread, so every later intent waits while this
	                 // request keeps retrying.
	                 Thread.sleep(2000);
	              }

	              } catch (Exception e) {
	            	  e.printStackTrace();
	              }
	        	  
	          }
		}
	       }
        
        else if(serviceId.equalsIgnoreCase("GENREWATCH") == true)
        {
        
        	Logger.debug("writing genre watch");
        	
	          URL url = null;
	          String finalurl = "";
	          try {
	        	  String params = "";
	        	  params = params + "UserId=" + UserSession.getInstance().getUserId();
	        	  
	        	  String genre = bundle.getString("Genre");
	        	  params = params + "&";
	        	  params = params + "GenreType=" + genre;
	        	  
	        	  String getLocation = "";
	        	  AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
	         	   if(AppState.sdkPrefs != null)
	         	   {
	         		   getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
	         	   }
	         	  if(getLocation.length() > 0 ){
	         		 finalurl = getLocation + "setgenrewatch?" + params;
	         	  }else{
	         		 Logger.warn("final url is empty"); 
	         	  }
	              
	              Logger.debug("Finalurl = " + finalurl);
	              url = new URL(finalurl);

	          } catch (MalformedURLException e) {
	        	 
	          }
	          if (url != null) {
	              try {

	            	  URLConnection conn = null;
	                  while (true) {
	                      conn = url.openConnection();
	                      conn.setRequestProperty("Accept-Encoding", "");
	                      Logger.warn("Started conn");
	                      conn.getInputStream().close();
	                      final int retVal = ((HttpURLConnection) conn)
	                              .getResponseCode();

	                      Logger.debug("got stream " + retVal);
	                      if (retVal == 204 || retVal == 200) {
	                          Logger.debug("Done writing to acme backend - genre watch");
	                          return;

	                      }
	                 Thread.sleep(2000);
	              }

	              } catch (Exception e) {
	            	  e.printStackTrace();
	              }
	        	  
	          }
	       }
			
		
		else if (serviceId.equalsIgnoreCase("SAVERESPONSE") == true) {
			String baseurl = bundle.getString("responseurl");
			String params = bundle.getString("responseparams");
			if (baseurl == null || baseurl.length() == 0 || params == null
				        || params.length() == 0) {
				Logger.warn("Invalid service url or params");
				return;
			}
			String url = "";
			try {
				url = baseurl + params;
			} catch (Exception e) {
				Logger.warn("Invalid service params");
				return;
			}
			URL respurl = null;
			try {
    				// A malformed URL leaves respurl null, and the branch ends without sending or
    				// logging.
    				respurl = new URL(url);
    			} catch (Exception e1) {
    			}
			if (respurl != null) {
				try {

					URLConnection conn = null;
					// Same loop as the other GET writes: 200 or 204 ends it, other statuses below
					// 400 retry every 2 s, and any exception ends it with no log at all.
					while (true) {
						conn = respurl.openConnection();
						conn.setRequestProperty("Accept-Encoding", "");
						Logger.warn("Started conn");
						conn.getInputStream().close();
						final int retVal = ((HttpURLConnection) conn)
							    .getResponseCode();

						Logger.debug("got stream " + retVal);
						if (retVal == 204 || retVal == 200) {
							
							return;

						}
						Thread.sleep(2000);
					}

				} catch (Exception e) {
					
				}

			}
		}else if(serviceId.equalsIgnoreCase("GENRECLICK") == true)
        {
        	
	          URL url = null;
	          String finalurl = "";
	          try {
	        	  String params = "";
	        	  params = params + "UserId=" + UserSession.getInstance().getUserId();
	        	  
	        	  String genre = bundle.getString("Genre");
	        	  params = params + "&";
	        	  params = params + "GenreType=" + genre;
	        	  
	        	  String getLocation = "";
	        	  AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
	         	   if(AppState.sdkPrefs != null)
	         	   {
	         		   getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
	         	   }
	         	  if(getLocation.length() > 0 ){
	         		 finalurl = getLocation + "setgenreclick?" + params;
	         	  }else{
	         		 Logger.warn("final url is empty"); 
	         	  }
	              
	              Logger.debug("Finalurl = " + finalurl);
	              url = new URL(finalurl);

	          } catch (MalformedURLException e) {
	        	 
	          }
	          if (url != null) {
	              try {

	            	  URLConnection conn = null;
	                  while (true) {
	                      conn = url.openConnection();
	                      conn.setRequestProperty("Accept-Encoding", "");
	                      Logger.warn("Started conn");
	                      conn.getInputStream().close();
	                      final int retVal = ((HttpURLConnection) conn)
	                              .getResponseCode();

	                      Logger.debug("got stream " + retVal);
	                      if (retVal == 204 || retVal == 200) {
	                          Logger.debug("Done writing to acme backend - genreclicks");
	                          return;

	                      }
	                 Thread.sleep(2000);
	              }

	              } catch (Exception e) {
	            	  e.printStackTrace();
	              }
	        	  
	          }
		}else if(serviceId.equalsIgnoreCase("GETUSERWATCHLIST")==true){
			String getLocation = "";
      	      AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
      	   if(AppState.sdkPrefs != null)
      	   {
      		   getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
      	   }
      	   
          if(getLocation.length() > 0 ){
        	  // As in checkInstallation, the last character of ServerLocation is dropped before
        	  // the search path is added. The user id is the query.
        	  String finalUrl = getLocation.substring(0,getLocation.length()-1)+ "/elasticsearch?index=responselist&m=search&q="
		    			+UserSession.getInstance().getUserId()+"&size=1000";
        	  
             Logger.debug("Finalurl = " + finalUrl);
             
             
 	        	 
 	        	  try {
 	        		  // This only validates the URL. A MalformedURLException reaches the outer
 	        		  // catch and ends the branch silently.
 	        		  new URL(finalUrl);
 	        		
 	        		  HttpGet get = new HttpGet(finalUrl);

 	                       // Create Response handler
 	                       
 	                       ResponseHandler<String> responseHandler = new BasicResponseHandler();
 	                       String responseBody = null;
 	                       //Execute GET request
 	                       HttpClient httpClient = new DefaultHttpClient();
 	                       // Repeats only on a null body. Any exception, including a rejected
 	                       // status, returns from the intent.
 	                       while (responseBody == null) {
 	                           try {
 	                               responseBody = httpClient
 	                                       .execute(get, responseHandler);
 	                           } catch (Exception e) {
 	                           	Logger.warn("Couldnt get userinfo");
 	                           	return;
 	                           }
 	                       }
     
 	                       Logger.debug("Done getting user info " + responseBody);
     
 	                      // The body is stored before it is parsed, so even a body without hits
 	                      // replaces the cached watchlist.
 	                      if(AppState.sdkPrefs!=null){
 	                    	  SharedPreferences.Editor sEditor = AppState.sdkPrefs.edit();
 	                    	  sEditor.putString("UserWatchList", responseBody);
 	                    	  sEditor.commit();
 	                    	 
 	             			}
 	                      try {
 	              					JSONObject jsonObj = new JSONObject(responseBody);
 	              					JSONArray jsonArray = jsonObj.getJSONObject("hits").getJSONArray("hits");
 	              					for (int k = 0; k < jsonArray.length(); k++) {
 	              						// A JSONException here skips only the current hit, and the
 	              						// loop goes on with the next one.
 	              						try {
 	              						JSONObject jsonObj2 = jsonArray.getJSONObject(k).getJSONObject("_source");
 	              						String objID = jsonObj2.getString("ObjectId");
 	              					String squery = "OBJECTID=?";
 	              				     
 			              			 if (AppState.databaseManager == null) {
 			              		          AppState.databaseManager = new DatabaseManager(AppState.context);
 			              		      }
 			              			 Cursor cursor = AppState.databaseManager.getHelper(AppState.context).getReadableDatabase()
 			              	                  .query("INTERACTIVETB", null, squery, new String[] { objID }, null, null,
 			              	                          null);
 			              			// A row with the same OBJECTID means the session is already
 			              			// stored, so it is not downloaded again.
 			              			if (cursor != null && cursor.getCount() > 0) {
 			              		          // Session is already stored locally
			              		          cursor.close();
 			              			}else{
 			              				cursor.close();
 	              					if(getLocation.length() > 0 ){
 	              		        	  String finalUrlForSession = getLocation.substring(0,getLocation.length()-1)+ "/elasticsearch?index=interactivesession&type=is&m=search&q="
 	              				    			+objID;

 	      	              		        		  new URL(finalUrlForSession);
 	      	              		        		  HttpGet getSessionData = new HttpGet(finalUrlForSession);

 	      	              		                       // Create Response handler
 	      	              		                       
 	      	              		                       ResponseHandler<String> responseHandlerForSession = new BasicResponseHandler();
 	      	              		                       String responseBodyForSession = null;
 	      	              		                       //Execute GET request
 	      	              		                       while (responseBodyForSession == null) {
 	      	              		                           // A failed session download returns from the whole
 	      	              		                           // intent, so the remaining hits are not processed.
 	      	              		                           try {
 	      	              		                        	  responseBodyForSession = httpClient
 	      	              		                                       .execute(getSessionData, responseHandlerForSession);
 	      	              		                           } catch (Exception e) {
 	      	              		                           	Logger.warn("Couldnt get sessioninfo");
 	      	              		                           	return;
 	      	              		                           }
 	      	              		                       }
 	                    	              		         
 	      	              		                       Logger.debug("Session info is " + responseBodyForSession);
 	     					
 	     			try {
 	     						JSONObject respObj= new JSONObject(responseBodyForSession);
 	     						// Only the first search hit's _source is used. An empty hit list
 	     						// throws JSONException, and that session is skipped.
 	     						jsonObj2 = respObj.getJSONObject("hits").getJSONArray("hits").getJSONObject(0).getJSONObject("_source");
 	     						
 	     						// The stored number comes from SessionHelper.nextIndex here, not
 	     						// from the highest _id plus one as in INTERACTIVESESSION.
 	     						final InteractiveSession tempObj = SessionHelper.createSession(objID,jsonObj2, SessionHelper.nextIndex()); 
 	     						
 	     					
 	     							if (AppState.databaseManager != null) {
 	     								AppState.databaseManager.insertSession(tempObj);
 	     							}

 	     				} catch (JSONException je) {

 	     				}
 	              }else{
 	              	Logger.warn("final url for getting session is empty");
 	              }
 	     			}
 	              						} catch (JSONException je) {
 	              							
 	              						}
 	             }
 	                      } catch (JSONException je) {
 	                    	  
 	                      }
         
 	                     } catch (Exception e) {
 	                     	
 	            		}
		}else{
			Logger.debug("final url is empty");
		}
		 }else if(serviceId.equalsIgnoreCase("UPDATELOCATION")==true){
			 Double longitude = LocationTracker.getInstance(AppState.context).getLongitude();
			 Double latitude = LocationTracker.getInstance(AppState.context).getLatitude();
			 final Double[] params = {longitude, latitude};
			 // Exactly 0.0 on either axis counts as unavailable. For example, latitude 0.0 with
			 // longitude 12.5 is not sent.
			 if (longitude != null && latitude != null && longitude.doubleValue() != 0.0 && latitude.doubleValue() != 0.0) {
				 new LocationUpdateTask().execute(params);
			 } else {
				 // Location Details not available for User side
				 Log.e("Location Details", "Not Available");
			 }
		 }else if(serviceId.equalsIgnoreCase("UPDATEFACEBOOK")==true){
			 String fbId = bundle.getString("FbID","");
			 try{
				 
				 String url = "";
				 String InstallationId = "";
				 AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
				 InstallationId = AppState.sdkPrefs.getString("InstallationId", "");
				 if(AppState.sdkPrefs != null){
					 url = AppState.sdkPrefs.getString("ServerLocation", "");
				 }
				
				 
				 // When either ServerLocation or InstallationId is missing, url is set to empty
				 // but the request is still attempted. Any exception lands in the catch below and
				 // is logged.
				 if(url.length() > 0 && !InstallationId.equalsIgnoreCase("")){
					 url = url.substring(0,url.length()-1) + "/elasticsearch?index=installation&type=ins&m=update&id=" + InstallationId;
				 }else{
					 url = "";
				 }
				 HttpClient httpclient = new DefaultHttpClient();
				 
				 HttpPost httppost = new HttpPost(url);
				 JSONObject jsonObj = new JSONObject();
				 jsonObj.accumulate("Facebook_ID", fbId);
				
				 String str = jsonObj.toString();
				 
				 httppost.setEntity(new StringEntity(str));
				 
				
				 // The response body is only read and logged. Its status does not change any
				 // stored state.
				 HttpResponse httpResponse = httpclient.execute(httppost);
				 // receive response as inputStream
				 InputStream inputStream = httpResponse.getEntity().getContent();
				 
				
				 // convert inputstream to string
				 if (inputStream != null) {
					 String result = readStream(inputStream);
					 Log.e("Result", result);
				 }
				
				 }catch (Exception e) {
				 Log.e("InputStream", e.getLocalizedMessage());
			 }
		 }else if(serviceId.equalsIgnoreCase("CHECKINSTALLATION") == true)
        {
			
			Log.e("Inside", "CHECKINSTALLATION");
			String instLoc = "";
			String instId = "";
			InputStream instStream =null;
			
			try
			{
				if (AppState.sdkPrefs == null) {
					AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
				}
				if(AppState.sdkPrefs!=null){
					instLoc = AppState.sdkPrefs.getString("ServerLocation", "");
					instId = AppState.sdkPrefs.getString("InstallationId","");
				}
				// Without a ServerLocation nothing is checked. An empty InstallationId leaves q
				// empty.
				if (instLoc.length() == 0) {
					Logger.warn("Unable to get server location");
					return;
				}
				// For example, a location ending in "/api/" and the id "x1" give
				// ".../api/elasticsearch?index=installation&m=search&q=x1".
				String Url = instLoc.substring(0, instLoc.length()-1)+"/elasticsearch?index=installation&m=search&q="+instId;
				
			HttpURLConnection urlConnection = null;
			URL usrQueryUrl = new URL(Url);
	        urlConnection = (HttpURLConnection) usrQueryUrl.openConnection();
	        urlConnection.setReadTimeout(20000 /* milliseconds */);
	        urlConnection.setConnectTimeout(25000 /* milliseconds */);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoInput(true);
	        urlConnection.connect();
	        instStream = urlConnection.getInputStream();
	        
	      
	        // hasHits returns true for a body it cannot parse, so only a well-formed empty result
	        // leads to creating an installation.
	        boolean hasNonZeroHits = hasHits(readStream(instStream));
	        
	        if(!hasNonZeroHits){
	        String url = null;
			JSONObject jsonObject1 = null;
			Logger.debug("Saving installation information");
			AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
			String getLocation = "";
			jsonObject1 = UserSession.getInstance().getInstallationInfo();
			if (AppState.sdkPrefs != null) {
				getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
			}
			if (getLocation.length() > 0) {
				// Here the whole ServerLocation is used, with "installation" appended directly.
				url = getLocation + "installation";
			} 
			
			URL installation = null;
			try {
				installation = new URL(url);
			} catch (MalformedURLException m) {
				Logger.warn("Unable to create installation url");
			}
			Logger.debug("Created installation url");
			if (installation != null) {

				try {
					
					HttpURLConnection con1 = null;
					while (true)
					{
						con1 = (HttpURLConnection) installation
						        .openConnection();
						if (con1 == null) {
							Logger.warn("couldnt create url connection");
							break;
						}
						Logger.debug("Started conn");
						
						con1.setRequestMethod("POST");
						con1.setRequestProperty("Content-Type", "application/json");
						con1.setRequestProperty("Content-Length",
						        String.valueOf(jsonObject1.toString().length()));
						con1.setDoOutput(true);
						con1.setDoInput(true);

						Logger.warn("SAVED INNNNNNNNNNNNNSSSSSTAAAAAAAAAAALLLLLLLLLLATION");
						
						// The JSON body is written again on each attempt, because every retry
						// opens a new connection.
						OutputStreamWriter out = new OutputStreamWriter(
				                con1.getOutputStream());
				        out.write(jsonObject1.toString());

				        out.flush();
				        out.close();
						// Reading the response code completes the request and reads the status
						// line.
						int retVal = con1.getResponseCode();
						Logger.debug("got stream " + retVal);
						// Any 2xx, 4xx or 500 ends the retry loop. Every other status repeats the
						// POST every 2 s with a new connection.
						if (retVal == 204) {
							
							break;
							
						}else if(retVal >= 200 && retVal < 300){
							break;
						}else if(retVal >= 400 && retVal <= 500){
							break;
						}
						con1.disconnect();
						Thread.sleep(2000);
					}
					// The first line of the response body is stored as the InstallationId. After a
					// 4xx or 500, getInputStream throws, the catch skips the store, and the previous
					// InstallationId stays.
					if (con1 != null) {
					  
					  //Get the generated Id and make a copy of the same in the prefs object
					  
					  BufferedReader reader = new BufferedReader(new InputStreamReader(con1.getInputStream()));
					  // An empty body makes line null, and putString with null removes the
					  // InstallationId key instead of storing a value.
					  String line = reader.readLine();
					  reader.close();
					  
						  AppState.sdkPrefs = AppState.context.getSharedPreferences(
						           "eywasdkprefs", Context.MODE_PRIVATE);
						        SharedPreferences.Editor sEditor = AppState.sdkPrefs.edit();
						        sEditor.putString("InstallationId", line);
						        sEditor.commit();
					  
					}
					Logger.warn("Done writing to acme backend - installation");

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	        
	        }
	        instStream.close();
			} catch (MalformedURLException me) {
				me.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			} 
			
		
			}  



			
			else if(serviceId.equalsIgnoreCase("SAVEINSTALLATION") == true)
        {
			if(checkInstallation()){
				//Update the installation document
				Date dateNow = new Date ();
				   // Formats the current local time as day-month-year with a 24-hour clock and
				   // seconds.
				   SimpleDateFormat dateformatJava = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				   String now = dateformatJava.format(dateNow);
				   try {
					   String url = "";
					   Log.e("Installation ID", installationDocId);
					   String finalurl = "";
					   String INSTALLATIONAPPENDURL = "";
					   if (AppState.sdkPrefs != null) {
						url = AppState.sdkPrefs.getString("ServerLocation", "");

						}
					   // sdkPrefs is non-null here because checkInstallation loaded it. The last
					   // character of ServerLocation is dropped, as in the other search URLs.
					   INSTALLATIONAPPENDURL = url.substring(0,url.length()-1) + "/elasticsearch?index=installation&type=ins&m=update&id=";
					   finalurl = INSTALLATIONAPPENDURL+installationDocId;
					   
					   try {
						   HttpClient httpclient = new DefaultHttpClient();

						   HttpPost httppost = new HttpPost(finalurl);
						   int length = 0;
						   if(updatedAtDates!=null){
							   length = updatedAtDates.length();
						   }
						   if(updatedAtDates == null){
							   updatedAtDates = new JSONArray();
						   }
						   // Appends at index length, which is the end of the array. For example,
						   // 3 stored times place the new one at index 3, and all 4 are posted. A
						   // null array becomes a new array holding one element.
						   updatedAtDates.put(length, now);
						  
						   JSONObject finalJsonObj = new JSONObject();
						   finalJsonObj.accumulate("UpdatedAt", updatedAtDates);
						
						   String  str = finalJsonObj.toString();
						   httppost.setEntity(new StringEntity(str));
						   HttpResponse httpResponse = httpclient.execute(httppost);
						  
						   InputStream inputStream = httpResponse.getEntity().getContent();
						 
						   AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs",Context.MODE_PRIVATE);
							
							 SharedPreferences.Editor prefsEditor = AppState.sdkPrefs.edit();
					            
					            // The matched document id is stored as InstallationId once execute
					            // returns, whatever the response status, and before the body is
					            // read.
					            prefsEditor.putString("InstallationId",installationDocId);
					            prefsEditor.commit();
						
						 if (inputStream != null) {
							 String result = readStream(inputStream);
							 Log.e("Result", result);
						
						 }
						   
					   } catch (Exception e) {
						  // Any failure while sending the update is only logged, and no retry
						  // follows.
						  Log.e("InputStream", e.getLocalizedMessage());
						  Log.e("Time Stamp", "Not updated");
					   }
				   } catch (Exception e) {
					   
				   }
			}else{
			Logger.debug("Saving installation information");
			AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
			String getLocation = "";
			JSONObject jsonObject1 = UserSession.getInstance().getInstallationInfo();
			if (AppState.sdkPrefs != null) {
				getLocation = AppState.sdkPrefs.getString("ServerLocation", "");
			}
			if (getLocation.length() > 0) {
				// With no ServerLocation, the empty string fails in new URL. The failure is logged
				// and nothing is posted.
				getLocation += "installation";
			}
			URL installation = null;
			try {
				installation = new URL(getLocation);
			} catch (MalformedURLException m) {
				Logger.warn("Unable to create installation url");
			}
			Logger.debug("Created installation url");
			if (installation != null) {

				try {
					
					HttpURLConnection con1 = null;
					while (true)
					{
						con1 = (HttpURLConnection) installation
						        .openConnection();
						if (con1 == null) {
							Logger.warn("couldnt create url connection");
							break;
						}
						Logger.debug("Started conn");
						
						con1.setRequestMethod("POST");
						con1.setRequestProperty("Content-Type", "application/json");
						con1.setRequestProperty("Content-Length",
						        String.valueOf(jsonObject1.toString().length()));
						con1.setDoOutput(true);
						con1.setDoInput(true);

						Logger.debug("SAVED INNNNNNNNNNNNNSSSSSTAAAAAAAAAAALLLLLLLLLLATION");
						
						OutputStreamWriter out = new OutputStreamWriter(
				                con1.getOutputStream());
				        out.write(jsonObject1.toString());

				        out.flush();
				        out.close();
						int retVal = con1.getResponseCode();
						Logger.debug("got stream " + retVal);
						// Same retry rule as CHECKINSTALLATION: any 2xx, 4xx or 500 ends the loop,
						// and any other status reposts every 2 s.
						if (retVal == 204) {
							
							break;
							
						}else if(retVal >= 200 && retVal < 300){
							break;
						}else if(retVal >= 400 && retVal <= 500){
							break;
						}
						con1.disconnect();
						Thread.sleep(2000);
					}
					if (con1 != null) {
					  BufferedReader reader = new BufferedReader(new InputStreamReader(con1.getInputStream()));
					  // Only the first response line is kept as the InstallationId. A 4xx or 500
					  // makes getInputStream throw, and nothing is stored.
					  String line = reader.readLine();
					  

					        reader.close();
					  AppState.sdkPrefs = AppState.context.getSharedPreferences(
					           "eywasdkprefs", Context.MODE_PRIVATE);
					        SharedPreferences.Editor sEditor = AppState.sdkPrefs.edit();
					        sEditor.putString("InstallationId", line);
					        sEditor.commit();
					  
					}
					Logger.warn("Done writing to acme backend - installation");
					// Ends the intent after the new installation is posted and its returned id is
					// stored.
					return;

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			}
			
			
        }
    }
	
}
