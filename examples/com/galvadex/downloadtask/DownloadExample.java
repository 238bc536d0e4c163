/*
 * Downloads one URL to target/example/logo.png with a DownloadTask under Robolectric and prints
 * each callback's state. The complete, error and cancel callbacks all go through print, which also
 * sets the shared done flag. Meanwhile the test thread keeps idling the main looper until that
 * flag is set or its time runs out.
 */
package com.galvadex.downloadtask;

import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Example: downloads a file from the replacement server with DownloadTask and prints what came. */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

	@Test
	public void run() throws Exception {
		final File dest = new File("target/example/logo.png");
		// A one-element array so the anonymous listener can set the flag that the loop below
		// reads.
		final boolean[] done = {false};
		new DownloadTask.Builder().setUrl("http://localhost/eywa/files/logo.png").setDestination(dest.getPath())
				.setListener(new DownloadTaskListener() {
					public void onDownloadTaskComplete(DownloadTaskState s) { print("complete", s); }
					public void onDownloadTaskError(DownloadTaskState s) { print("error", s); }
					public void onDownloadTaskCancel(DownloadTaskState s) { print("cancelled", s); }
					public void onProgressUpdate(DownloadTaskState s) { System.out.println("progress " + s.getCurrent() + "/" + s.getTotal()); }

					void print(String what, DownloadTaskState s) {
						System.out.println(what + ": code " + s.getCode() + ", " + s.getCurrent() + " of " + s.getTotal()
								+ " bytes from " + s.getUrl() + " to " + dest.getAbsolutePath() + " (" + dest.length() + " bytes on disk)");
						done[0] = true;
					}
				}).build().executeOnExecutor(DownloadTask.ASYNC_EXECUTOR);
		// Waits for at most 500 rounds of 20 ms, about 10 seconds; progress updates alone never
		// end the wait.
		for (int i = 0; i < 500 && !done[0]; i++) {
			// Runs the tasks posted to the main looper, so callbacks delivered there can fire.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
