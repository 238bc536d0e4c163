/*
 * Acts as the SDK's public entry point; nearly all state lives in static fields of AppState and in
 * the "eywasdkprefs" SharedPreferences. InitializeSDK must run first: it stores the context,
 * license server URL and logos, registers two broadcast receivers, and runs checkLicense. It then
 * starts the session and detection services and, on first run, seeds the connection state. Most
 * other methods either read or write those preferences, or send CloudOptimizerService an intent
 * whose "ServiceId" extra names the task to run. Many of them dereference AppState.context without
 * a check, so they rely on InitializeSDK having set it.
 */
package com.zalvino.eywasdk;

import Eywa.AppState;
import Eywa.ConnectionStateStore;
import Eywa.DatabaseManager;
import Eywa.FileUtils;
import Eywa.LicenseManager;
import Eywa.Logger;
import Eywa.NetworkChecker;
import Eywa.ServiceHost;
import Eywa.SessionRecord;
import Eywa.TraceLog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zalvino.services.CloudOptimizerService;
import com.zalvino.services.EywaService;
import com.zalvino.services.InteractiveSessionService;
import com.zalvino.services.Simpleservice;
import com.zalvino.wmlistener.StartListener;
import com.zalvino.wmlistener.StopListener;
import com.onesignal.OneSignal;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKInitializer
{
	static boolean bInited = false;
	CloudNotificationReceiver ParseReceiver;

	public void init()
	{

	}

	public void close()
	{

	}

	/**
	 * Returns at once; the installation check itself runs inside CloudOptimizerService, selected
	 * by the "CHECKINSTALLATION" value. checkLicense uses it when an installation id is already
	 * stored.
	 */
	private void CheckInstallation()
	{

		Intent intent = new Intent( AppState.context, CloudOptimizerService.class );
		Bundle bundle = new Bundle();
		bundle.putString("ServiceId", "CHECKINSTALLATION");
		intent.putExtras( bundle );

		AppState.context.startService(intent);

	}

	/**
	 * Same pattern with "SAVEINSTALLATION"; checkLicense uses it after a fresh server validation
	 * and when no installation id is stored yet.
	 */
	private void SaveInstallation()
	{

		Intent intent = new Intent( AppState.context, CloudOptimizerService.class );
		Bundle bundle = new Bundle();
		bundle.putString("ServiceId", "SAVEINSTALLATION");
		intent.putExtras( bundle );

		AppState.context.startService(intent);

	}

	/**
	 * Returns NO_NETWORK, LICENSE_FAILED or SUCCESS. A nonzero result from checkStoredKey sends
	 * the key to the license server. Zero reuses the settings saved by an earlier validation, and
	 * that branch always ends in SUCCESS.
	 */
	public int checkLicense( String LKey )
	{
		int ret = AppState.SUCCESS;

		boolean bNet = AppState.networkChecker.isConnected();

		if (!bNet) {
			return AppState.NO_NETWORK;

		}
		if( (LicenseManager.checkStoredKey( LKey, AppState.context) != 0))
		{
            Logger.info("new license");
            // For key ABC the query part becomes "licensecheck?LicenceKey=Licence:ABC:*:*",
            // appended to the URL that InitializeSDK stored.
            String url = AppState.licenseServerUrl + "licensecheck?LicenceKey=" + "Licence:" + LKey + ":*:*";
            try
            {
                String result ="";
                LicenseRequestTask task = new LicenseRequestTask(com.zalvino.eywasdk.SDKInitializer.this);
                // get() waits for the task to finish; an interrupt or a failure inside the task is
                // caught below as LICENSE_FAILED.
                result = task.execute(url).get();
                Logger.info("license response got is "+result);
                // the response wraps the license details in a single top-level key
                JSONObject myJson = new JSONObject(result);
                Iterator<String> jsonKeyIterator = myJson.keys();
                // Only the first key is read; any further top-level keys are ignored.
                String firstKey =  jsonKeyIterator.next();
                JSONObject f = myJson.getJSONObject(firstKey);
                String errcode = f.getString("errorcode");
                // Any error code other than "0" skips all storing below and yields LICENSE_FAILED.
                if(errcode.equalsIgnoreCase("0"))
                {
                    String serv_loc = f.getString("ServerLocation");
                    String db_version = f.getString("DBVersion");
                    String loc_google = f.getString("GoogleId");
                    String loc_gamethrive = f.getString("GameThrive");
                    // Runs before ResponseStatus is examined, so the key and server location are
                    // recorded whether the license is enabled or not.
                    LicenseManager.storeKey(LKey, serv_loc, AppState.context);
                    String str_response_ret = f.getString("ResponseStatus");
                    // "enable" (any case) sets both WM flags true; any other status writes the
                    // same settings with both flags false, yet the method still returns SUCCESS.
                    if (str_response_ret.equalsIgnoreCase("enable")) {
                        ret = AppState.SUCCESS;
                        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_prefs = AppState.sdkPrefs.edit();
                        editor_prefs.putString("LicenseKey", LKey);
                        editor_prefs.putBoolean("WM_n_status", true);
                        editor_prefs.putBoolean("WM_reponse_status", true);
                        //Save the server location in prefs
                        Logger.debug("Updating serv loc as "+serv_loc);
                        editor_prefs.putString("ServerLocation", serv_loc);
                        editor_prefs.putString("DBVersion", db_version);
                        editor_prefs.putString("GoogleId", loc_google);
                        editor_prefs.putString("GameThrive", loc_gamethrive);

                        // Kept in memory as well as in preferences so later calls in this run can
                        // use the location without reading preferences.
                        AppState.serverLocation = serv_loc;
                        editor_prefs.commit();

                    } else {

                        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_prefs = AppState.sdkPrefs.edit();
                        editor_prefs.putString("LicenseKey", LKey);
                        editor_prefs.putBoolean("WM_n_status", false);
                        editor_prefs.putBoolean("WM_reponse_status", false);
                        editor_prefs.putString("ServerLocation", serv_loc);
                        editor_prefs.putString("DBVersion", db_version);
                        editor_prefs.putString("GoogleId", loc_google);
                        editor_prefs.putString("GameThrive", loc_gamethrive);
                        AppState.serverLocation = serv_loc;
                        editor_prefs.commit();
                    }
                    // Uses the Google id and GameThrive values just received, which are also saved
                    // for the cached path below.
                    OneSignal.init(AppState.context, loc_google, loc_gamethrive, null);

                    SaveInstallation();
                    AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
                    if(AppState.sdkPrefs != null)
                        AppState.notificationsEnabled = AppState.sdkPrefs.getBoolean("Notifications", true);
                    ret = AppState.SUCCESS;

                }
                else
                {
                    ret = AppState.LICENSE_FAILED;
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                ret = AppState.LICENSE_FAILED;
            } catch (ExecutionException e) {
                e.printStackTrace();
                ret = AppState.LICENSE_FAILED;
            } catch (JSONException e) {
                e.printStackTrace();
                ret = AppState.LICENSE_FAILED;
            }

		}
		else
		{
            Logger.debug("old license");
			// Cached path: no license server request; everything comes from LicenseManager and the
			// preferences saved earlier.
			AppState.serverLocation = LicenseManager.getServerLocation();
            if(AppState.sdkPrefs==null)
            {
                AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
            }
            AppState.installationId = AppState.sdkPrefs.getString("InstallationId","");
            String Googleid= AppState.sdkPrefs.getString("GoogleId","");
            String Gamethrive= AppState.sdkPrefs.getString("GameThrive","");
            OneSignal.init(AppState.context, Googleid, Gamethrive, null);

            // An empty stored installation id (the default) means the installation was never
            // saved, so it is saved now instead of checked.
            if( AppState.installationId.length() <= 0)
            {
                SaveInstallation();
                ret = AppState.SUCCESS;
            }
			else
			{
                CheckInstallation();
                ret = AppState.SUCCESS;
            }
            AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
            if(AppState.sdkPrefs != null)
                AppState.notificationsEnabled = AppState.sdkPrefs.getBoolean("Notifications", true);
            ret = AppState.SUCCESS;
        }

		return ret;
	}

	/**
	 * Returns NO_CONTEXT, NO_NETWORK, the non-success result of checkLicense, ERROR for any
	 * exception, or SUCCESS. The steps must stay in order, because checkLicense needs
	 * AppState.context and licenseServerUrl, and the services are started only after the license
	 * passes.
	 */
	public int InitializeSDK( Context ctx, Class main, int logo, String LicenseKey)
	{
		int ret = AppState.SUCCESS;

		try {
            Log.e("EywaSDK", "Starting to init");
			AppState.networkChecker = new NetworkChecker(ctx);
            //if app passed null return
            if (ctx == null) {
                return AppState.NO_CONTEXT;
            }

            AppState.context = ctx;
            AppState.licenseServerUrl = LicenseManager.getLicenseServer(ctx);
            Log.e("EywaSDK", "init ctx");
		
			AppState.stopListener = new StopListener();
			AppState.stopFilter = new IntentFilter( "StopListener" );
			// Listens for the "StopListener" action; the start receiver below follows the same
			// pattern for "StartListener".
			ctx.registerReceiver( AppState.stopListener, AppState.stopFilter );
            Log.e("EywaSDK", "register bcstop");

			AppState.startListener = new StartListener();
			AppState.startFilter = new IntentFilter( "StartListener" );
			ctx.registerReceiver( AppState.startListener, AppState.startFilter );
            Log.e("EywaSDK", "register bcstart");
		
			AppState.mainClass = main;
			AppState.notificationLogo = logo;
			// Both action logos start as the notification logo until setAction1Logo or
			// setAction2Logo replaces them.
			AppState.action1Logo = logo;
			AppState.action2Logo = logo;
            Log.e("EywaSDK", "setup config");
						
			TraceLog.append("---------------------------\n");
			
			try
			{
				// The count is read and discarded; any exception from it is swallowed so that
				// setup continues.
				ConnectionStateStore.getRowCount();
			}
			catch( Exception ex )
			{
			}

            if (!AppState.networkChecker.isConnected()) {
                return AppState.NO_NETWORK;
            }


            ret = checkLicense(LicenseKey);

            // Any nonzero license result is returned unchanged, before the database manager or any
            // service is created.
            if(ret != 0)
            {
                return ret;
            }

            Logger.info("Connected to main app");
            AppState.databaseManager = new DatabaseManager(ctx);
			Intent intent;
			intent = new Intent(ctx, InteractiveSessionService.class);
			ctx.startService( intent );

            Logger.info("Started Service");

            AppState.serviceHost = new ServiceHost( ctx );
			EywaService.init( AppState.context );
			intent = new Intent( AppState.context, Simpleservice.class );
            ctx.startService( intent );
            Logger.info( "eywaserivce started");

        // An empty connection-state table marks a first run. The initial status is inserted first
        // so that ConnectSDK has values to read, and then the text logs are deleted.
        if( ConnectionStateStore.getRowCount() == 0 )
			{
                Logger.info("Setting first status in table");
                ConnectionStateStore.insertInitialStatus();
				ConnectSDK();
				deleteTextLog();
			}
            if (AppState.sdkPrefs == null)
            {
                AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
            }
            // The flag defaults to true, so a first run always requests the watchlist. It is
            // cleared as soon as the request is sent, not when the service finishes.
            boolean bDirty = AppState.sdkPrefs.getBoolean("WatchListDirty",true);
            if( bDirty )
            {
                Intent intent1 = new Intent( AppState.context, CloudOptimizerService.class );
                Bundle bundle = new Bundle();
                bundle.putString("ServiceId", "GETUSERWATCHLIST");
                intent1.putExtras( bundle );

                AppState.context.startService(intent1);

                SharedPreferences.Editor editor_prefs = AppState.sdkPrefs.edit();
                editor_prefs.putBoolean("WatchListDirty", false);
                editor_prefs.commit();

            }
		}
		catch( Exception ex )
		{
			Logger.debug("SDKintializer InitializeSDK "+ex);
			ex.printStackTrace();
			ret = AppState.ERROR;
		}
        // Reached only when the try block completes or throws; the early returns above skip it. It
        // copies the current AppState.debugMode into the debug preferences.
        DebugMode(AppState.debugMode); //update debug mode

		return ret;
	}
	
	/**
	 * Does nothing and returns SUCCESS when both the enabled and connected values are "false".
	 * Otherwise it reloads the database, clears the session cache, starts
	 * InteractiveSessionService and marks the state active and connected. Any exception yields
	 * ERROR.
	 */
	public int ConnectSDK()
	{
		
		try
		{
			Logger.info("SDKInitializer - before ConnectSDK " + TraceLog.timestamp());
			TraceLog.append( "before ConnectSDK " + TraceLog.timestamp());

			if( AppState.context == null )
				return AppState.NO_CONTEXT;

			// Both values must be "false" to skip; enabled "true" with connected "false", for
			// example, still connects.
			if( ( ConnectionStateStore.getEnabled().equalsIgnoreCase( "false" ) ) && ( ConnectionStateStore.getConnected().equalsIgnoreCase( "false" ) ) )
			{
                Logger.info("ZalviNo - Not connecting now....");
				return AppState.SUCCESS;
			}
			else
			{
				Logger.info("first time");
				if( AppState.databaseManager == null )
					AppState.databaseManager = new DatabaseManager( AppState.context );
				AppState.databaseManager.reload();
				
				if( AppState.sessionCache != null )
					AppState.sessionCache.clear();
				
				Intent intent;
				intent = new Intent(AppState.context, InteractiveSessionService.class);
		        AppState.context.startService( intent );
				
				ConnectionStateStore.setActive( "true" );
				ConnectionStateStore.setConnected( "true" );
			}
		}
		catch (Exception e) 
		{
            Logger.debug("connect " + e);
            return AppState.ERROR;
		}

        // Logged only on the success path; the early returns and the catch skip it.
        Logger.debug("SDKInitializer- after ConnectSDK " + TraceLog.timestamp());
		TraceLog.append( "after ConnectSDK " + TraceLog.timestamp());
		
		return AppState.SUCCESS;
	}

	/**
	 * Acts only while connected is "true": it stops detection and sets active and connected to
	 * "false". It returns SUCCESS even after an exception, which is only logged; NO_CONTEXT is the
	 * only other result.
	 */
	public int DisconnectSDK()
	{
		Logger.info("SDKInitializer- before DisconnectSDK " + TraceLog.timestamp());
		TraceLog.append( "before DisconnectSDK " + TraceLog.timestamp());
		
		try
		{
			if( ConnectionStateStore.getConnected().equalsIgnoreCase( "true" ) )
			{
				if( AppState.context == null )
					return AppState.NO_CONTEXT;
			
				EywaService.stopDetection();
				
				ConnectionStateStore.setActive( "false" );
				ConnectionStateStore.setConnected( "false" );

                // When enabled is "true", the new state is also saved as the record with id 1,
                // with enabled kept "true".
                if( ConnectionStateStore.getEnabled().equalsIgnoreCase( "true" ) )
                {
                    SessionRecord sess = new SessionRecord();
                    sess.setId( 1L );
                    sess.setActive( ConnectionStateStore.getActive() );
                    sess.setConnected( ConnectionStateStore.getConnected() );
                    sess.setEnabled( "true" );
                    ConnectionStateStore.save(sess);

                }

			}
		}
		catch (Exception e) 
		{
            Logger.debug("Disconnect " + e);
		}
		
		Logger.info("SDKInitializer - after DisconnectSDK " + TraceLog.timestamp());
		TraceLog.append( "after DisconnectSDK " + TraceLog.timestamp());
		
		return AppState.SUCCESS;
	}

	/**
	 * Removes two fixed log files from external storage; InitializeSDK calls it on first run.
	 */
	public static void deleteTextLog()
	{
		String sLoc;

           sLoc = "/sdcard/NotificationLog.txt";
		   FileUtils.delete( sLoc );
           sLoc = "/sdcard/TriggerLog.txt";
		   FileUtils.delete( sLoc );
	}
	
	public String GetSDKVersion()
	{
		return AppState.sdkVersion;
	}

    /**
     * Asks the channel server for one calendar day's schedule and returns the response body, or
     * "[]" when the request fails.
     */
    public String GetScheduleForDate( long datetime )
    {
        // That day's entries, from midnight to midnight in the device's time zone.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(datetime);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Example: a time of 15:30 local gives from as that day's 00:00 in epoch seconds and to as
        // the next day's 00:00. Adding one calendar day keeps a 23- or 25-hour day correct across
        // a clock change.
        long from = day.getTimeInMillis() / 1000;
        day.add(Calendar.DATE, 1);
        String url = GetChannelServer() + "getschedule?from=" + from + "&to=" + day.getTimeInMillis() / 1000;
        try {
            // BasicResponseHandler returns the body only for status codes below 300 and throws
            // otherwise, so error statuses also fall through to "[]".
            return new DefaultHttpClient().execute(new HttpGet(url), new BasicResponseHandler());
        } catch (Exception e) {
            Logger.warn("schedule " + e);
            return "[]";
        }
    }

    public JSONObject GetISForSessionId( String SessionID )
    {
        return AlarmScheduler.getSessionById( SessionID );

    }

    public Date GetNextInteractiveSession()
    {
        return AlarmScheduler.getNextSession();

    }

	public void setAppInterface( AppInterface req )
	{
		AppState.appInterface = req;
	
	}

	public void setAction1Logo(int actionlogo_1) {
		AppState.action1Logo=actionlogo_1;
	}

	public void setAction2Logo( int actionlogo_2) {
		AppState.action2Logo=actionlogo_2;

	}

    /**
     * Returns the "WM_reponse_status" flag that checkLicense writes. It returns false when there
     * is no context, when the flag was never written, or on any exception.
     */
    public boolean responseStatus()
    {
        boolean toggle_status_ret = false;
try
{
    if (AppState.context != null) {
        if (AppState.sdkPrefs == null)
            AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);

        if (AppState.sdkPrefs != null)
            toggle_status_ret = AppState.sdkPrefs.getBoolean("WM_reponse_status", false);
    }
}
        catch(Exception ex)
        {
            Logger.debug("responseStatus() "+ex);
        }
        return toggle_status_ret;
    }
    /**
     * Any stored value other than "false" (any case) counts as connected; an exception gives
     * false.
     */
    public boolean connectionStatus()
    {
        boolean toggle_status_ret = false;
        try
        {
            String conStatus = ConnectionStateStore.getConnected();

            if(!conStatus.equalsIgnoreCase("false"))
                toggle_status_ret = true;
        }
        catch(Exception ex)
        {
            Logger.debug("connectionStatus() exception "+ex);
            ex.printStackTrace();
        }
        return toggle_status_ret;
    }

    /**
     * Sends the id only once an installation id has been stored; before that the call does
     * nothing.
     */
    public void UpdateFacebookID( String fb_id)
    {
        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);

        String inst = AppState.sdkPrefs.getString("InstallationId", "");
        if (!inst.equals(""))
        {
            Intent intent = new Intent(AppState.context, CloudOptimizerService.class);
            Bundle bundle = new Bundle();
            bundle.putString("ServiceId", "UPDATEFACEBOOK");
            bundle.putString("FbID", fb_id);
            intent.putExtras(bundle);

            AppState.context.startService(intent);


        }

    }

/**
 * Same guard as UpdateFacebookID; the service task carries no extra data.
 */
public void UpdateLocation()
{
    AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);

    String inst = AppState.sdkPrefs.getString("InstallationId", "");
    if (!inst.equals(""))
    {
        Intent intent = new Intent(AppState.context, CloudOptimizerService.class);
        Bundle bundle = new Bundle();
        bundle.putString("ServiceId", "UPDATELOCATION");
        intent.putExtras(bundle);

        AppState.context.startService(intent);


    }
}

    /**
     * Returns the location saved by checkLicense, or "" if none was saved; null only if no
     * preferences object is obtained.
     */
    public String GetChannelServer()
    {
        String ret = null;
        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
        if (AppState.sdkPrefs != null)
            ret = AppState.sdkPrefs.getString("ServerLocation", "");

        return ret;
    }

    /**
     * Writes to the separate "debugprefs" file; AppState.debugMode itself is left unchanged.
     */
    public void DebugMode( boolean status )
    {
        AppState.debugPrefs = AppState.context.getSharedPreferences("debugprefs", AppState.context.MODE_PRIVATE);
        SharedPreferences.Editor edit = AppState.debugPrefs.edit();
        edit.putBoolean("debugmode", status );
        edit.commit();
    }

    /**
     * Returns false when there is no context, when the value was never written, or on any
     * exception.
     */
    public boolean getDebugMode()
    {
        boolean status=false;
       try
       {
        if (AppState.context != null)
            status = AppState.context.getSharedPreferences("debugprefs", AppState.context.MODE_PRIVATE).getBoolean("debugmode", false);
        }
        catch(Exception ex)
        {
            Logger.debug("getDebugMode() "+ex);
        }

        return status;
    }

    /**
     * Returns the watchlist stored at the time of the call; the refresh requested afterwards
     * cannot change this return value.
     */
    public String GetWatchlistDetails()
    {
        String retval = "";
        if( AppState.sdkPrefs == null )
            AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);

        retval = AppState.sdkPrefs.getString("UserWatchList", "");

        Intent intent = new Intent( AppState.context, CloudOptimizerService.class );
        Bundle bundle = new Bundle();
        bundle.putString("ServiceId", "GETUSERWATCHLIST");
        intent.putExtras( bundle );

        AppState.context.startService(intent);

        return retval;
    }

    public void DumpErrorLog( String sDump)
    {
        Intent intent = new Intent( AppState.context, CloudOptimizerService.class );
        Bundle bundle = new Bundle();
        bundle.putString("ServiceId", "ERRORDUMP" );
        bundle.putString("ErrorData", sDump );
        intent.putExtras(bundle);

        AppState.context.startService(intent);

    }

    /**
     * Updates both the stored preference and the in-memory flag that checkLicense otherwise loads
     * at startup.
     */
    public void EnableDisableNotifications( boolean status )
    {

        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
        if(AppState.sdkPrefs != null)
        {
            SharedPreferences.Editor editor_prefs = AppState.sdkPrefs.edit();
            editor_prefs.putBoolean("Notifications", status);
            editor_prefs.commit();
            AppState.notificationsEnabled = status;
        }
    }
            /**
             * Defaults to true when notifications were never toggled.
             */
            public boolean GetNotificationStatus()
    {
        boolean flag = true;
        AppState.sdkPrefs = AppState.context.getSharedPreferences("eywasdkprefs", AppState.context.MODE_PRIVATE);
        if (AppState.sdkPrefs != null)
            flag = AppState.sdkPrefs.getBoolean("Notifications", true);
           return flag;
   }
    /**
     * Same reload and service start as ConnectSDK, but without checking or changing the connection
     * state.
     */
    public void Refresh()
    {
        if( AppState.databaseManager == null )
            AppState.databaseManager = new DatabaseManager( AppState.context );
        AppState.databaseManager.reload();
        Intent intent = new Intent( AppState.context,InteractiveSessionService.class);
        AppState.context.startService(intent);

    }

}
