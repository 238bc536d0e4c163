/*
 * Posts a small player document for "example-app" to the "players" resource through PBClient and
 * prints the answer. It also prints the local notification setting. A latch keeps the test running
 * until either handler method counts it down.
 */
package com.lansavio.push;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Example: POSTs a new player to the push API (the replacement server) and prints the answer. */
@RunWith(RobolectricTestRunner.class)
public class PBClientExample {

	@Test
	public void run() throws Exception {
		// Counted down once by whichever handler method runs.
		final CountDownLatch done = new CountDownLatch(1);
		JSONObject player = new JSONObject().put("identifier", "example-device").put("subscribed", true);
		PBClient.postAsync("example-app", "players", player, new PBClient.ResponseHandler() {
			@Override
			void onSuccess(String response) {
				System.out.println("success: " + response + ", notifications enabled: " + Lansavio.isNotificationEnabled());
				done.countDown();
			}

			@Override
			void onFailure(int statusCode, String response, Throwable throwable) {
				System.out.println("failure: status " + statusCode + ", body " + response + ", " + throwable);
				done.countDown();
			}
		});
		// Returns after 20 seconds even if no answer came; the result is not checked.
		done.await(20, TimeUnit.SECONDS);
	}
}
