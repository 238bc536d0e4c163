/*
 * Sends JSON bodies with PUT or POST to a fixed base address, on a new thread per call, and
 * reports the outcome to an optional ResponseHandler. putAsync and postAsync differ only in the
 * method name they pass to executeRequest. executeRequest builds the connection, writes the body,
 * reads the whole response and calls either onSuccess or onFailure. Handler callbacks therefore
 * run on that worker thread, not on the caller's thread.
 */
package com.lansavio.push;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;

import org.json.JSONObject;

class PBClient {

    private static final String BASE_URL = "https://api.lansavio.com/";
    /**
     * Used for both the connect and read timeouts, in milliseconds: 100000 ms is 100 seconds.
     */
    private static final int TIMEOUT = 100000;

    static void putAsync(final String appId, final String url, final JSONObject jsonBody, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            public void run() {
                executeRequest(url, appId, "PUT", jsonBody, responseHandler);
            }
        }).start();
    }

    static void postAsync(final String appId, final String url, final JSONObject jsonBody, final ResponseHandler responseHandler) {
        new Thread(new Runnable() {
            public void run() {
                executeRequest(url, appId, "POST", jsonBody, responseHandler);
            }
        }).start();
    }

    private static void executeRequest(String url, String appId, String method, JSONObject jsonBody, ResponseHandler responseHandler) {
        HttpURLConnection connection = null;
        // Stays -1 when the failure happens before a status code is read, and that -1 is what
        // onFailure receives.
        int responseCode = -1;
        String responseString = null;
        Log.d("PB3", "APPID:" + appId);
        try {
            // The path is appended to BASE_URL as given; because the base already ends in a slash,
            // a relative path such as "devices" yields the base followed directly by "devices".
            URL urlEndpoint = new URL(BASE_URL + url);
            connection = (HttpURLConnection) urlEndpoint.openConnection();
            connection.setReadTimeout(TIMEOUT); // Timeout is in milliseconds
            connection.setConnectTimeout(TIMEOUT);
            connection.setUseCaches(false);

            if (jsonBody != null)
                connection.setDoInput(true);
            if (appId != null)
                connection.setRequestProperty("X-LANSAVIO-APPID", appId);
            if (method != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestMethod(method);
                connection.setDoOutput(true);
            }
            if (jsonBody != null) {
                String jsonStr = jsonBody.toString();

                Log.i("PB3", method + " " + url);
                Log.i("PB3", "Params: " + jsonStr);

                byte[] sendBytes = jsonStr.getBytes("UTF-8");
                // The length is the UTF-8 byte count, not the character count, so a body
                // containing "é" counts that character as two bytes; the exact length lets the
                // body stream without buffering.
                connection.setFixedLengthStreamingMode(sendBytes.length);

                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(sendBytes);
            }

            responseCode = connection.getResponseCode();
            Log.i("PB3", "Response status code: " + responseCode);
            if (responseCode == 200 || responseCode == 201) {
                InputStream inputStream = connection.getInputStream();
                Scanner scanner = new Scanner(inputStream, "UTF-8");
                // The \A delimiter makes the whole stream a single token; an empty body gives ""
                // rather than null.
                responseString = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();

                // A successful request whose body carried "subscribed" also updates the stored
                // notification flag with that boolean.
                if (jsonBody != null && jsonBody.has("subscribed"))
                    Lansavio.setNotificationEnabled(jsonBody.getBoolean("subscribed"));

                if (responseHandler != null)
                    responseHandler.onSuccess(responseString);
            } else {
                responseString = null;
                InputStream errorStream = connection.getErrorStream();
                // Some failures expose no error stream, so the normal input stream is tried
                // instead.
                if (errorStream == null)
                    errorStream = connection.getInputStream();

                if (errorStream != null) {
                    Scanner scanner = new Scanner(errorStream, "UTF-8");
                    responseString = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    scanner.close();
                    Log.i("PB3", "Response: " + responseString);
                } else {
                    Log.w("PB3", "No response body!");
                }

                if (responseHandler != null)
                    responseHandler.onFailure(responseCode, responseString, null);
            }

        } catch (Throwable t) {
            // Connection refused and unknown host are logged as offline at info level, and every
            // other throwable is logged as a warning. Both paths then pass the throwable to
            // onFailure.
            if (t instanceof ConnectException || t instanceof UnknownHostException)
                Log.i("PB3", "Device is offline, Please check internet connection. Throwable: " + t.getClass().getName());
            else
                Log.w("PB3", method + " Error from network. " + t);
            if (responseHandler != null)
                responseHandler.onFailure(responseCode, null, t);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

    /**
     * Both callbacks default to doing nothing, so callers override only the one they need.
     */
    static class ResponseHandler {
        void onSuccess(String response) {
        }

        void onFailure(final int statusCode, final String response, Throwable throwable) {
        }
    }
}
