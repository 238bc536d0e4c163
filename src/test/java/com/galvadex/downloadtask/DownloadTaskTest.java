/*
 * Exercises DownloadTask through its Builder against an in-process HTTP server on a free loopback
 * port. The server serves 50000 known bytes, records each request's Range and If-Range headers,
 * and can pause in the middle of the body. Each test builds a task whose listener appends to
 * events, then pumps the main looper until a complete, error or cancel entry appears. Results are
 * checked on the written file and on the .tmp and .zdl files kept beside it. The tests cover a
 * full download, an unreachable host, a stop mid-transfer, and resumes whose validator matches or
 * has changed.
 */
package com.galvadex.downloadtask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A download to a file through the Builder, from a server on loopback that honours Range. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	final byte[] data = new byte[50000];
	HttpServer server;
	final List<String> ranges = new ArrayList<>();
	final CountDownLatch release = new CountDownLatch(1);
	final List<String> events = new ArrayList<>();

	@Before
	public void serve() throws Exception {
		// Casting i*31 to byte gives a varying pattern, so a chunk written at the wrong offset
		// fails assertArrayEquals.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		// Port 0 lets the system pick a free port; url() reads it back through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file.bin", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			String ifRange = ex.getRequestHeaders().getFirst("If-Range");
			ranges.add(range + " / " + ifRange);
			// A changed validator gets the whole file with 200, as If-Range asks.
			int from = range == null || !"\"v1\"".equals(ifRange) ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			ex.getResponseHeaders().set("ETag", "\"v1\"");
			// A resume from byte 10000 is answered with 206 and a length of 40000. Both cases then
			// write the first 4096 bytes and flush, so the client receives data before any pause.
			ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
			ex.getResponseBody().write(data, from, 4096);
			ex.getResponseBody().flush();
			// Any query string, such as "?slow", holds back the rest of the body until release
			// counts down or 10 seconds pass, which keeps the task mid-transfer.
			if (ex.getRequestURI().getQuery() != null) {
				try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			}
			// The two writes together send exactly data.length - from bytes, matching the length
			// declared in the headers.
			ex.getResponseBody().write(data, from + 4096, data.length - from - 4096);
			ex.close();
		});
		server.start();
	}

	@After
	public void close() {
		server.stop(0);
	}

	DownloadTask task(String url, String dest) {
		return new DownloadTask.Builder().setUrl(url).setDestination(dest).setListener(new DownloadTaskListener() {
			public void onDownloadTaskComplete(DownloadTaskState s) { events.add("complete " + s.getCode()); }
			public void onDownloadTaskError(DownloadTaskState s) { events.add("error " + s.getCode()); }
			public void onDownloadTaskCancel(DownloadTaskState s) { events.add("cancel " + s.getCode()); }
			public void onProgressUpdate(DownloadTaskState s) { events.add("progress"); }
		}).build();
	}

	String url(String query) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin" + query;
	}

	void awaitEnd() throws InterruptedException {
		// Polls up to 1000 times at 10 ms, idling the main looper each round so the listener
		// callbacks posted there can run. It returns silently on timeout and leaves the asserts to
		// report.
		for (int i = 0; i < 1000 && !events.toString().matches(".*(complete|error|cancel).*"); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void downloadsWholeFileWithProgressAndComplete() throws Exception {
		File dest = new File(dir.getRoot(), "a/file.bin");
		task(url("?slow"), dest.getPath()).executeOnExecutor(DownloadTask.ASYNC_EXECUTOR);
		// The body is held back until progress is published, so the copy cannot end first.
		for (int i = 0; i < 500 && !events.contains("progress"); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		release.countDown();
		awaitEnd();
		assertTrue(events.toString(), events.contains("progress"));
		// The last event must be a completion with code 0, and the file must equal all 50000
		// bytes. The .zdl resume record must be gone once the download has completed.
		assertEquals("complete 0", events.get(events.size() - 1));
		assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
		assertFalse(new File(dest.getPath() + ".zdl").exists());
	}

	@Test
	public void unknownHostGivesNetError() throws Exception {
		// The reserved .invalid domain does not resolve, so the request fails before any
		// connection is made.
		task("http://nohost.invalid/file.bin", new File(dir.getRoot(), "b.bin").getPath())
				.executeOnExecutor(DownloadTask.SYNC_EXECUTOR);
		awaitEnd();
		assertEquals("error " + DownloadTaskState.STATE_NET_ERROR, events.get(events.size() - 1));
	}

	@Test
	public void stopDuringDownloadGivesCancel() throws Exception {
		File dest = new File(dir.getRoot(), "c.bin");
		DownloadTask task = task(url("?slow"), dest.getPath());
		task.executeOnExecutor(DownloadTask.ASYNC_EXECUTOR);
		while (ranges.isEmpty()) Thread.sleep(10);
		// By now the server has sent 4096 bytes and is paused in await. The wait gives the task
		// time to write them before stop is called.
		Thread.sleep(200);
		task.stop();
		// Releasing the server after stop lets its handler finish instead of waiting out its 10
		// seconds.
		release.countDown();
		awaitEnd();
		assertEquals("cancel " + DownloadTaskState.STATE_CANCELLED, events.get(events.size() - 1));
		// The part that came stays behind for a resume; it is not passed off as the whole file.
		assertFalse(dest.exists());
		assertTrue(new File(dest.getPath() + ".tmp").length() < data.length);
		assertTrue(new File(dest.getPath() + ".zdl").exists());
	}

	File partial(String name, String validator) throws Exception {
		File dest = new File(dir.getRoot(), name);
		// The first 10000 bytes in .tmp, with a .zdl record beside them, match what a stopped
		// download leaves, as stopDuringDownloadGivesCancel shows.
		try (FileOutputStream tmp = new FileOutputStream(dest.getPath() + ".tmp")) {
			tmp.write(data, 0, 10000);
		}
		// For validator v1 this writes {"If-Range":"\"v1\""}, the value that
		// brokenDownloadResumesFromTmpWithIfRange expects to be sent back as If-Range.
		Files.write(new File(dest.getPath() + ".zdl").toPath(), ("{\"If-Range\":\"\\\"" + validator + "\\\"\"}").getBytes());
		return dest;
	}

	@Test
	public void brokenDownloadResumesFromTmpWithIfRange() throws Exception {
		File dest = partial("d.bin", "v1");
		task(url(""), dest.getPath()).executeOnExecutor(DownloadTask.SYNC_EXECUTOR);
		awaitEnd();
		// Exactly one request is made: bytes from 10000 with the saved validator. The server's 206
		// carries the remaining 40000 bytes, which must be appended to the 10000 already kept.
		assertEquals(Arrays.asList("bytes=10000- / \"v1\""), ranges);
		assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void changedFileOnResumeIsDownloadedWhole() throws Exception {
		// Validator v0 differs from the server's "v1", so the server ignores Range and sends all
		// 50000 bytes with 200. For the file to still equal data, those bytes must replace the
		// kept 10000, not be appended to them.
		File dest = partial("e.bin", "v0");
		task(url(""), dest.getPath()).executeOnExecutor(DownloadTask.SYNC_EXECUTOR);
		awaitEnd();
		assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
	}
}
