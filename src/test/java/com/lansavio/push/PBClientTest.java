/*
 * Exercises PBClient's asynchronous post and put against the push API, checking each result both
 * through its ResponseHandler and by reading the resource back with a plain GET. Result turns the
 * callbacks into a blocking wait: each callback stores a status and body and counts down a latch,
 * and await fails the test unless one arrives within 20 seconds. One test creates a player, then
 * puts subscribed false and checks that the local notification flag follows it. The other test
 * covers a 404 and a missing app id.
 */
package com.lansavio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON requests to the push API (the replacement server in stubs/ answers api.lansavio.com). */
@RunWith(RobolectricTestRunner.class)
public class PBClientTest {

	static class Result extends PBClient.ResponseHandler {
		final CountDownLatch done = new CountDownLatch(1);
		int status;
		String body;

		@Override
		void onSuccess(String response) {
			body = response;
			// onSuccess receives no status code, so 200 is recorded for every success.
			status = 200;
			done.countDown();
		}

		@Override
		void onFailure(int statusCode, String response, Throwable throwable) {
			status = statusCode;
			body = response;
			done.countDown();
		}

		Result await() throws InterruptedException {
			assertTrue(done.await(20, TimeUnit.SECONDS));
			return this;
		}
	}

	static String get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.lansavio.com/" + path).openConnection();
		// The GET sends the same app id header as the client calls. The \A delimiter makes next()
		// return the whole body as one token.
		c.setRequestProperty("X-LANSAVIO-APPID", "app-1");
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void postThenPutReachTheServerAndSubscribedReachesTheSetting() throws Exception {
		Result post = new Result();
		PBClient.postAsync("app-1", "players", new JSONObject().put("identifier", "device-7"), post);
		String id = new JSONObject(post.await().body).getString("id");
		assertEquals("device-7", new JSONObject(get("players/" + id)).getString("identifier"));

		Result put = new Result();
		PBClient.putAsync("app-1", "players/" + id, new JSONObject().put("subscribed", false), put);
		assertEquals(200, put.await().status);
		assertFalse(new JSONObject(get("players/" + id)).getBoolean("subscribed"));
		// The put with subscribed false also turns off Lansavio's local notification flag.
		assertFalse(Lansavio.isNotificationEnabled());
	}

	@Test
	public void failureGivesStatusAndBody() throws Exception {
		Lansavio.setNotificationEnabled(true);
		Result put = new Result();
		PBClient.putAsync("app-1", "players/none", new JSONObject().put("subscribed", false), put);
		assertEquals(404, put.await().status);
		assertTrue(put.body, put.body.contains("no resource players/none"));
		// A failed put leaves the flag, set to true above, unchanged.
		assertTrue(Lansavio.isNotificationEnabled());

		Result noAppId = new Result();
		PBClient.postAsync(null, "players", new JSONObject(), noAppId);
		// A null app id gets a 400 answer rather than a request sent without an id.
		assertEquals(400, noAppId.await().status);
	}
}
