/*
 * Drives the SDK end to end under Robolectric through SDKInitializer, CloudOptimizerService
 * intents and broadcasts, against the server at Sdk.LOCATION. Each test starts from Sdk.reset(),
 * usually stores a licence with Sdk.storeLicence, then starts work and drains every started
 * service with Sdk.runServices so follow-on services run too. Results are read back through
 * SDKInitializer getters, the "eywasdkprefs" preferences, ConnectionStateStore, files and searches
 * on the server. Messages the SDK hands to the app land in notifications, and againstBackend swaps
 * in a local HttpServer to count requests and pick status codes.
 */
package com.zalvino.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Eywa.AppState;
import Eywa.ConnectionStateStore;
import Eywa.DatabaseManager;
import Eywa.SessionRecord;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zalvino.eywasdk.SDKInitializer;
import com.zalvino.eywasdk.SessionHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SDK, through SDKInitializer, the services' intents and the broadcasts, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
	/**
	 * The Robolectric application, replaced in each setUp by the value Sdk.reset returns.
	 */
	Context ctx;
	/**
	 * JUnit 4 builds a new test instance per test, so each test gets its own SDKInitializer.
	 */
	SDKInitializer sdk = new SDKInitializer();
	/**
	 * Every message string the SDK passes to AppInterface.SetNotification, in order of arrival.
	 */
	final List<String> notifications = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// reset has to come before setAppInterface because it nulls the non-final AppState fields,
		// appInterface among them.
		ctx = Sdk.reset();
		// AppInterface has a single method, so the method reference becomes SetNotification and
		// appends each message.
		sdk.setAppInterface(notifications::add);
	}

	/**
	 * Sets the MAC that the shadowed WifiInfo reports, which is the value
	 * UserSession.getMacAddress reads, so a test can act as a new device.
	 */
	void setMac(String mac) {
		shadowOf(((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setMacAddress(mac);
	}

	/**
	 * The last four bytes are random, each from 0 to 254 because Math.random()*255 stays below 255
	 * before the cast. For example, 0.5 gives 127, which prints as "7f".
	 */
	String mac() {
		return String.format("aa:bb:%02x:%02x:%02x:%02x", (int) (Math.random() * 255), (int) (Math.random() * 255),
				(int) (Math.random() * 255), (int) (Math.random() * 255));
	}

	/**
	 * Extras come in name, value pairs. For example, ("SAVEUSER", "Watchlist", json) sets
	 * ServiceId plus a single Watchlist extra. An odd number of extras throws on extras[k + 1].
	 */
	Intent intent(String serviceId, String... extras) {
		Intent i = new Intent(ctx, CloudOptimizerService.class).putExtra("ServiceId", serviceId);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/**
	 * Drains the services after the start, so any service this one starts also runs before run
	 * returns.
	 */
	void run(String serviceId, String... extras) throws Exception {
		ctx.startService(intent(serviceId, extras));
		Sdk.runServices();
	}

	/**
	 * Returns "" while no installation id is stored.
	 */
	String installationId() {
		return ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("InstallationId", "");
	}

	@Test
	public void initializeChecksNetworkContextAndLicence() throws Exception {
		// A null context must be rejected with NO_CONTEXT.
		assertEquals(AppState.NO_CONTEXT, sdk.InitializeSDK(null, Object.class, 1, "KEY-1"));
		// NEW-KEY is not the stored key, so the licence check fails.
		assertEquals(AppState.LICENSE_FAILED, sdk.InitializeSDK(ctx, Object.class, 1, "NEW-KEY"));
		assertEquals("http://localhost/licence/", AppState.licenseServerUrl);
		// A failed licence check must leave no service started.
		assertEquals(Collections.emptyList(), Sdk.runServices());
		Sdk.reset();
		// With no active network the expected result is NO_NETWORK, even with KEY-1.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(AppState.NO_NETWORK, sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1"));
	}

	@Test
	public void storedLicenceGoesOnToInstallationServicesStatusAndWatchListOnce() throws Exception {
		setMac(mac());
		Sdk.storeLicence(ctx);
		// Initializing with the stored licence must start installation saving, the interactive
		// session service and Simpleservice. It must also fetch the watch list exactly once.
		assertEquals(AppState.SUCCESS, sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1"));
		List<String> ran = Sdk.runServices();
		assertTrue(ran.toString(), ran.containsAll(Arrays.asList("SAVEINSTALLATION", "InteractiveSessionService", "Simpleservice")));
		assertEquals(1, Collections.frequency(ran, "GETUSERWATCHLIST"));
		assertNotEquals("", installationId());
		// A single connection-state row is expected after the first init.
		assertEquals(1, ConnectionStateStore.getRowCount());
		assertTrue(sdk.connectionStatus());
		assertNotNull(sdk.GetISForSessionId("IS200"));

		// On a second init the watch list is not fetched again and the installation is only
		// checked. The connection-state row count stays at one.
		assertEquals(AppState.SUCCESS, sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1"));
		ran = Sdk.runServices();
		assertFalse(ran.toString(), ran.contains("GETUSERWATCHLIST"));
		assertTrue(ran.toString(), ran.contains("CHECKINSTALLATION"));
		assertEquals(1, ConnectionStateStore.getRowCount());
	}

	@Test
	public void connectAndDisconnectChangeStatusAndStopDetection() throws Exception {
		Sdk.storeLicence(ctx);
		sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1");
		// Starts the detector so the test can see DisconnectSDK stop it.
		EywaService.connection.listener.start();
		sdk.DisconnectSDK();
		assertFalse(sdk.connectionStatus());
		assertFalse(EywaService.connection.listener.isRunning());
		// Disconnecting leaves the stored enabled flag at "true", which is why ConnectSDK can
		// restore the status.
		assertEquals("true", ConnectionStateStore.getEnabled());
		sdk.ConnectSDK();
		assertTrue(sdk.connectionStatus());
		assertFalse(sdk.responseStatus());

		// Overwrites row 1 with enabled "false", so ConnectSDK must leave the status false.
		SessionRecord disabled = new SessionRecord();
		disabled.setId(1L);
		disabled.setActive("false");
		disabled.setConnected("false");
		disabled.setEnabled("false");
		ConnectionStateStore.save(disabled);
		sdk.ConnectSDK();
		assertFalse(sdk.connectionStatus());
	}

	@Test
	public void settingsPersist() throws Exception {
		Sdk.storeLicence(ctx);
		sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1");
		sdk.EnableDisableNotifications(false);
		sdk.DebugMode(true);
		// Sets the in-memory flag back to true, so the fresh SDKInitializer below can only answer
		// false from what was persisted.
		AppState.notificationsEnabled = true;
		assertFalse(new SDKInitializer().GetNotificationStatus());
		assertTrue(new SDKInitializer().getDebugMode());
		assertEquals(Sdk.LOCATION, sdk.GetChannelServer());
		assertEquals("1.0", sdk.GetSDKVersion());
	}

	@Test
	public void newDeviceGetsAnIdAndAKnownOneIsUpdated() throws Exception {
		// Sets the statics InitializeSDK would set, so the services can run without it.
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		AppState.sdkPrefs = ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
		setMac(mac());
		run("SAVEINSTALLATION");
		String id = installationId();
		// "\"total\":1" means the server holds exactly one installation document with this id.
		assertTrue(id, Sdk.search("installation", id).contains("\"total\":1"));
		run("SAVEINSTALLATION");
		assertEquals(id, installationId());
		JSONObject doc = new JSONObject(Sdk.search("installation", id)).getJSONObject("hits").getJSONArray("hits").getJSONObject(0);
		// Two UpdatedAt entries after two saves show the second save extended the same document
		// instead of adding a new one.
		assertEquals(2, doc.getJSONObject("_source").getJSONArray("UpdatedAt").length());

		run("CHECKINSTALLATION");
		assertEquals(id, installationId());
		// An id the backend does not know must be replaced by CHECKINSTALLATION.
		ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("InstallationId", "gone").commit();
		run("CHECKINSTALLATION");
		assertNotEquals("gone", installationId());
	}

	/** Runs one intent against a backend that finds nothing and answers every other request with status; returns the requests. */
	List<String> againstBackend(int status, String serviceId, String... extras) throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// Port 0 lets the system pick a free port, which is read back for ServerLocation.
		HttpServer backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		backend.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			got.add(ex.getRequestMethod() + " " + path);
			// Searches answer 200 with no hits, so every other request gets the chosen status and
			// the body "backend-id\n".
			byte[] body = (path.endsWith("elasticsearch") ? "{\"hits\":{\"hits\":[]}}" : "backend-id\n").getBytes();
			ex.sendResponseHeaders(path.endsWith("elasticsearch") ? 200 : status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		backend.start();
		ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit()
				.putString("ServerLocation", "http://127.0.0.1:" + backend.getAddress().getPort() + "/").commit();
		Intent i = intent(serviceId, extras);
		CloudOptimizerService service = Robolectric.buildIntentService(CloudOptimizerService.class, i).create().get();
		// Runs the handler on its own thread so join(5000) bounds it. A worker still alive after
		// five seconds means the requests did not stop at the backend's answer.
		Thread worker = new Thread(() -> service.onHandleIntent(i));
		worker.start();
		worker.join(5000);
		boolean done = !worker.isAlive();
		// The server is stopped before the assertion, so it goes down whether or not the worker
		// finished.
		backend.stop(0);
		assertTrue("still sending: " + got, done);
		return got;
	}

	@Test
	public void requestsEndOnTheBackendsAnswerAndNeedAServerLocation() throws Exception {
		AppState.context = ctx;
		setMac(mac());
		// No licence is stored here, so there is no ServerLocation and neither service may store
		// an installation id.
		run("CHECKINSTALLATION");
		run("SAVEINSTALLATION");
		assertEquals("", installationId());

		// A 201 answer must make the body, without its newline, the installation id.
		assertEquals(Arrays.asList("GET /elasticsearch", "POST /installation"), againstBackend(201, "SAVEINSTALLATION"));
		assertEquals("backend-id", installationId());
		// A 404 on the check gives exactly two requests and keeps the stored id.
		assertEquals(2, againstBackend(404, "CHECKINSTALLATION").size());
		assertEquals("backend-id", installationId());
		assertEquals(Arrays.asList("GET /watchlist"), againstBackend(200, "SAVEUSER", "Watchlist", new JSONObject().put("ObjectId", "IS1")
				.put("AppState", "fg").put("Latitude", "1").put("Longitude", "2").put("TimeStamp", "3").put("WatermarkId", "1001").toString()));
	}

	@Test
	public void interactiveSessionReplacesOneWatermarksSessions() throws Exception {
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		AppState.databaseManager = new DatabaseManager(ctx);
		// IS200 is stored under 1001, but the backend has moved it to 2002.
		AppState.databaseManager.insertSession(SessionHelper.createSession("IS200", new JSONObject().put("WatermarkId", "1001"), 6));
		AppState.databaseManager.insertSession(SessionHelper.createSession("OLD", new JSONObject().put("WatermarkId", "1001"), 7));
		AppState.databaseManager.insertSession(SessionHelper.createSession("IS300", new JSONObject().put("WatermarkId", "2002"), 8));
		assertNotNull(sdk.GetISForSessionId("IS200"));
		// Replaces only watermark 1001's rows. OLD and IS200 go, IS100 is added as row 9 (one past
		// the highest id, 8), and IS300 under 2002 stays.
		run("INTERACTIVESESSION", "WatermarkId", "1001");
		assertNull(sdk.GetISForSessionId("OLD"));
		assertNull(sdk.GetISForSessionId("IS200"));
		assertEquals("Breaking news", sdk.GetISForSessionId("IS100").getString("TITLE"));
		assertEquals("9", sdk.GetISForSessionId("IS100").getString("_id"));
		assertNotNull(sdk.GetISForSessionId("IS300"));
		assertEquals(1893456000000L, sdk.GetNextInteractiveSession().getTime());
		// Refresh has to bring IS200 back under its new watermark 2002.
		sdk.Refresh();
		Sdk.runServices();
		assertEquals("2002", sdk.GetISForSessionId("IS200").getString("WATERMARKID"));

		// Downloads images for watermark 1001's sessions only: IS101's 79-byte file appears and
		// IS200, no longer under 1001, gets none.
		ctx.startService(new Intent(ctx, ImageDownloader.class).putExtra("wid", "1001"));
		Sdk.runServices();
		assertEquals(79, new File(ctx.getFilesDir(), "images/IS101").length());
		assertFalse(new File(ctx.getFilesDir(), "images/IS200").exists());
	}

	@Test
	public void interactiveSessionOnAnEmptyTableFillsItFromTheBackend() throws Exception {
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		run("INTERACTIVESESSION", "WatermarkId", "1001");
		assertNotNull(sdk.GetISForSessionId("IS200"));
	}

	@Test
	public void watchListAnswersTheCacheAndFetchesUnstoredSessions() throws Exception {
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("InstallationId", "user-" + mac()).putString("UserWatchList", "cached").commit();
		AppState.databaseManager = new DatabaseManager(ctx);
		run("SAVERESPONSE", "responseurl", Sdk.LOCATION + "saveresponse?", "responseparams",
				"UserId=" + installationId() + "&ObjectId=IS200&ResponseId=R1&ResponseValue=yes");
		// Until the queued GETUSERWATCHLIST runs, the cached value is returned, and that service
		// is the only one started.
		assertEquals("cached", sdk.GetWatchlistDetails());
		assertEquals(Collections.singletonList("GETUSERWATCHLIST"), Sdk.runServices());
		assertTrue(sdk.GetWatchlistDetails().contains("\"ResponseValue\":\"yes\""));
		assertEquals("Ask the doctor", sdk.GetISForSessionId("IS200").getString("TITLE"));
	}

	@Test
	public void reportsReachTheBackend() throws Exception {
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		AppState.sdkPrefs = ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE);
		setMac(mac());
		run("SAVEINSTALLATION");
		// The MAC without colons gives this run its own tag, so searches on the shared server find
		// only this run's documents.
		String tag = mac().replace(":", "");
		run("SAVEUSER", "Watchlist", new JSONObject().put("ObjectId", "IS" + tag).put("AppState", "fg").put("Latitude", "1")
				.put("Longitude", "2").put("TimeStamp", "3").put("WatermarkId", "1001").toString());
		assertTrue(Sdk.search("watchlist", "IS" + tag).contains("\"InstallationId\":\"" + installationId() + "\""));
		run("GENREWATCH", "Genre", "w" + tag);
		assertTrue(Sdk.search("genrewatch", "w" + tag).contains("\"UserId\":\"" + installationId() + "\""));
		run("GENRECLICK", "Genre", "c" + tag);
		assertTrue(Sdk.search("genreclick", "c" + tag).contains("\"total\":1"));
		// InitializeSDK runs here so the reports below have an installation to attach to.
		sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1");
		Sdk.runServices();
		sdk.DumpErrorLog("e" + tag);
		Sdk.runServices();
		JSONObject dump = new JSONObject(Sdk.search("logdump", "e" + tag)).getJSONObject("hits").getJSONArray("hits")
				.getJSONObject(0).getJSONObject("_source");
		assertEquals(installationId(), dump.getString("LogId"));
		assertEquals(installationId(), dump.getString("InstallationId"));
		sdk.UpdateFacebookID("fb" + tag);
		Sdk.runServices();
		assertTrue(Sdk.search("installation", installationId()).contains("\"Facebook_ID\":\"fb" + tag + "\""));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(13.08);
		here.setLongitude(80.27);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		sdk.UpdateLocation();
		Sdk.runServices();
		// The location report completes asynchronously. This polls up to 200 times, idling the
		// main looper and sleeping 20 ms each round, for about four seconds in all.
		for (int i = 0; i < 200 && !Sdk.search("installation", installationId()).contains("80.27"); i++) {
			Sdk.idle();
			Thread.sleep(20);
		}
		assertTrue(Sdk.search("installation", installationId()).contains("\"Latitude\":13.08"));
	}

	@Test
	public void broadcastsStartStopAndNotify() throws Exception {
		Sdk.storeLicence(ctx);
		sdk.InitializeSDK(ctx, Object.class, 1, "KEY-1");
		Sdk.runServices();
		// The StartListener broadcast becomes a "startrequest" broadcast, which must start the
		// detector and set listenerStarted.
		ctx.sendBroadcast(new Intent("StartListener"));
		Sdk.idle();
		assertTrue(EywaService.connection.listener.isRunning());
		assertTrue(AppState.listenerStarted);
		// Sends "stoprequest" directly, bypassing StopListener.
		ctx.sendBroadcast(new Intent("stoprequest").setPackage(ctx.getPackageName()));
		Sdk.idle();
		assertFalse(EywaService.connection.listener.isRunning());
		assertTrue(AppState.listenerStopped);

		// A detection for 1001 must give the app that watermark's first stored session as class,
		// title and subtitle.
		ctx.sendBroadcast(new Intent("TRIGGER_DETECTED").setPackage(ctx.getPackageName()).putExtra("WatermarkId", 1001L));
		Sdk.idle();
		assertEquals(1, notifications.size());
		JSONObject message = new JSONObject(notifications.get(0));
		assertEquals("News", message.getString("class"));
		assertEquals("Breaking news", message.getString("title"));
		assertEquals("Vote on tonight's story", message.getString("subtitle"));

		// With notifications off, a second detection adds no message, so the count stays at 1.
		sdk.EnableDisableNotifications(false);
		ctx.sendBroadcast(new Intent("TRIGGER_DETECTED").setPackage(ctx.getPackageName()).putExtra("WatermarkId", 1001L));
		Sdk.idle();
		assertEquals(1, notifications.size());
	}

	@Test
	public void scheduleForADayFromTheChannelServer() throws Exception {
		AppState.context = ctx;
		Sdk.storeLicence(ctx);
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 16, 0, 0, 0);
		day.set(Calendar.MILLISECOND, 0);
		// 15 * 3600000 ms puts the query at 15:00 that day. Every entry must start within
		// [midnight, midnight + 86400000 ms).
		JSONArray entries = new JSONArray(sdk.GetScheduleForDate(day.getTimeInMillis() + 15 * 3600000L));
		TreeSet<String> names = new TreeSet<>();
		for (int i = 0; i < entries.length(); i++) {
			long start = entries.getJSONObject(i).getLong("start_time") * 1000;
			assertTrue(start >= day.getTimeInMillis() && start < day.getTimeInMillis() + 86400000L);
			names.add(entries.getJSONObject(i).getString("program_name"));
		}
		assertEquals("[Hello Doctor, News, Putham Puthu Kalai]", names.toString());

		// When the channel server cannot be reached, the schedule comes back as "[]".
		ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("ServerLocation", "http://nohost.invalid/").commit();
		assertEquals("[]", sdk.GetScheduleForDate(day.getTimeInMillis()));
	}
}
