package com.zalvino.services;

import static org.robolectric.Shadows.shadowOf;

import Eywa.AppState;
import Eywa.DatabaseManager;
import Eywa.LicenseManager;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: a fresh SDK state, a licence stored as an earlier check leaves it, and Android's start of services. */
public class Sdk {
	public static final String LOCATION = "http://localhost/eywa/";

	public static Context reset() throws Exception {
		for (Field f : AppState.class.getFields())
			if (!java.lang.reflect.Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()
					&& f.getType() != Class.class && !f.getName().equals("sdkVersion"))
				f.set(null, null);
		AppState.sessionCache = new HashMap<>();
		AppState.notificationsEnabled = true;
		AppState.listenerStarted = AppState.listenerStopped = false;
		Field helper = DatabaseManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		EywaService.connection.listener = null;
		return RuntimeEnvironment.getApplication();
	}

	/** Drops what an earlier test's app left in the SDK's statics (one process runs one app on Android). */
	public static void forgetPreviousApp() throws Exception {
		Field helper = DatabaseManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		AppState.sdkPrefs = null;
		AppState.sessionCache.clear();
	}

	public static void storeLicence(Context ctx) {
		LicenseManager.storeKey("KEY-1", LOCATION, ctx);
		ctx.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).edit().putString("LicenseKey", "KEY-1").putString("ServerLocation", LOCATION).commit();
	}

	/** Runs the IntentServices started so far, and those they start, as Android would; returns their ServiceIds or names. */
	public static List<String> runServices() throws Exception {
		List<String> ran = new ArrayList<>();
		Intent i;
		while ((i = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> cls = Class.forName(i.getComponent().getClassName());
			String id = i.getStringExtra("ServiceId");
			ran.add(id != null ? id : cls.getSimpleName());
			if (!IntentService.class.isAssignableFrom(cls))
				continue;
			IntentService s = (IntentService) Robolectric.buildIntentService(cls.asSubclass(IntentService.class), i).create().get();
			if (s instanceof CloudOptimizerService) ((CloudOptimizerService) s).onHandleIntent(i);
			if (s instanceof InteractiveSessionService) ((InteractiveSessionService) s).onHandleIntent(i);
			if (s instanceof ImageDownloader) ((ImageDownloader) s).onHandleIntent(i);
		}
		return ran;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the backend replacement holds: hits of a search in one index. */
	public static String search(String index, String q) throws Exception {
		return new Scanner(new URL(LOCATION + "elasticsearch?index=" + index + "&m=search&q=" + q + "&size=100").openStream(), "UTF-8")
				.useDelimiter("\\A").next();
	}
}
