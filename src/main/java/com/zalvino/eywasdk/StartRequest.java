/*
 * Dispatches on the broadcast's action. "startrequest" and "stoprequest" start or stop the
 * detection listener held by EywaService and then broadcast "started" or "stopped". "started" and
 * "stopped" set the AppState listener flags, and "TRIGGER_DETECTED" passes the WatermarkId extra
 * to EywaService.
 */
package com.zalvino.eywasdk;

import Eywa.AppState;
import Eywa.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zalvino.services.EywaService;

public class StartRequest extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		Logger.info( "broadcast received " + intent.getAction() );
		
		// Defaults to 0 when the extra is absent; only the TRIGGER_DETECTED branch uses it.
		long lCampId = intent.getLongExtra("WatermarkId", 0);
	
		try 
		{
			// A null action throws here and is absorbed by the NullPointerException handler below.
			if ( action.equals( "startrequest" ))
			{
				Logger.debug("WatermarkConsumer - Received bc for start");
				if( EywaService.connection.listener != null )
				{
					if( !EywaService.connection.listener.isRunning() )
						EywaService.connection.listener.start();
				
					// Sent whether or not the listener was already running, but only when a
					// listener exists.
					Intent intent_started_broadcast = new Intent();
		       	 	intent_started_broadcast.setAction("started");
		            context.sendBroadcast(intent_started_broadcast);
				}

			}
		    else if ( action.equals("stoprequest") )
		    {
					Logger.debug("WatermarkConsumer - Received bc for stop");
					if( EywaService.connection.listener != null )
					{
						
						if( EywaService.connection.listener.isRunning() )
							EywaService.connection.listener.stop();
			
						Intent intent_stopped_broadcast = new Intent();
						intent_stopped_broadcast.setAction("stopped");
						context.sendBroadcast(intent_stopped_broadcast);
					}

		    }
			else if( action.equals("TRIGGER_DETECTED"))
			{
				Logger.info("Watermark detectedddddddd......");
                EywaService.onWatermarkDetected( lCampId, AppState.context );

			}
			else if( action.equals("stopped"))
			{
				AppState.listenerStarted=false;
				AppState.listenerStopped=true;
			}
			else if ( action.equals("started") )
			{
				AppState.listenerStarted = true;
				AppState.listenerStopped =false;
			}
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException npe)
		{
			npe.printStackTrace();
		}
	}
}
