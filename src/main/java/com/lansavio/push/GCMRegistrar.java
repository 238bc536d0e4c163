/*
 * Obtains a push registration token off the main thread and reports it through one callback.
 * registerForPush stores the context and handler in fields that the helper methods and the worker
 * thread read later. It checks Google Play services first and only then starts the token request.
 * Every failure path passes null to the handler, so callers must treat null as "no token". The
 * token request retries with growing pauses while the service reports it is unavailable.
 */
package com.lansavio.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.lansavio.push.utils.Log;

import java.io.IOException;

public class GCMRegistrar {
    /**
     * Total number of token attempts, not extra retries: with 5 the loop runs for i = 0 to 4.
     */
    private static int GCM_RETRY_COUNT = 5;
    private Context appContext;
    private RegisteredHandler registeredHandler;

    public void registerForPush(Context context,
                                String googleProjectNumber, RegisteredHandler callback) {
        // Both fields must be set before any check runs, since checkPlayServices and the worker
        // thread read them; a later call overwrites them.
        appContext = context;
        registeredHandler = callback;

        try {
            if (checkPlayServices()) {
                registerInBackground(googleProjectNumber);
            } else {
                Log.e("No valid Google Play services APK found.");
                registeredHandler.complete(null);
            }
        } catch (Throwable t) {
            // Any throwable raised synchronously by the availability check or while starting the
            // worker lands here and is reported as a null token.
            Log.e("Could not register with GCM due to an error with the AndroidManifest.xml file or with 'Google Play services'."
                    + t);
            registeredHandler.complete(null);
        }
    }

    /**
     * Looks up the store package by its package name and returns true only when its label loads
     * and differs from "Market"; any failure, such as the package being absent, yields false. Its
     * result only chooses the log level in checkPlayServices.
     */
    private boolean isGooglePlayStoreInstalled() {
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            String label = (String) info.applicationInfo.loadLabel(pm);
            return (label != null && !label.equals("Market"));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, log error.
     */
    private boolean checkPlayServices() {
        // check that the device has Google Play Services installed
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(appContext);

        // Any result other than SUCCESS stops registration; the branch below only picks between an
        // info and a warning log, and both paths return false.
        if (result != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(result) &&
                    isGooglePlayStoreInstalled()) {
                Log.i("Google Play services Recoverable Error: " + result);
            } else {
                Log.w("Google Play services error: This device is not supported. Code:" + result);
            }
            return false;
        }

        return true;
    }

    private void registerInBackground(final String googleProjectNumber) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set once null has been delivered early, so a later non-retryable error does not
                // report null a second time.
                boolean callbackCompleted = false;
                for (int i = 0; i < GCM_RETRY_COUNT; i++) {
                    try {
                        InstanceID instanceID = InstanceID.getInstance(appContext);
                        String token = instanceID.getToken(googleProjectNumber,
                                GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                        registeredHandler.complete(token);
                        break;
                    } catch (IOException ex) {
                        if ("SERVICE_NOT_AVAILABLE".equals(ex.getMessage())) {
                            // On the last attempt (i = 4) the loop ends after logging, without
                            // sleeping.
                            if (i >= GCM_RETRY_COUNT - 1) {
                                Log.e("GCM_RETRY_COUNT of " + GCM_RETRY_COUNT
                                        + " exceed! Could not get a Google Registration Id" + ex);
                                break;
                            }

                            Log.i("Google Play services returned SERVICE_NOT_AVAILABLE error. Current retry count: " + i
                                    + ex);

                            if (i == 2) {
                                // We'll complete here, if all the retries fail we will at
                                // least attempt to indicate that app is ready.
                                callbackCompleted = true;
                                registeredHandler.complete(null);
                            }

                            // Don't try back to back. Longer sleep each time.
                            try {
                                // The pause grows linearly: 10 s after i = 0, 20 s after i = 1, up
                                // to 40 s after i = 3; an interrupted sleep is ignored and the
                                // next attempt starts.
                                Thread.sleep((i + 1) * 10000);
                            } catch (Throwable t) {
                            }
                        } else {
                            // Any other I/O message is treated as permanent and ends the loop.
                            Log.e("Error Getting Google Registration ID" + ex);
                            if (!callbackCompleted)
                                registeredHandler.complete(null);
                            break;
                        }
                    } catch (Throwable t) {
                        Log.e("Error Getting Google Registration ID" + t);
                        registeredHandler.complete(null);
                        break;
                    }
                }
            }
        }
        ).start();
    }

    /**
     * Interface for async complete callback
     */
    interface RegisteredHandler {
        public void complete(String googleRegId);
    }
}
