/*
 * Appends lines to TraceLog.txt in the app's files directory and formats timestamps for them.
 * Write failures are logged and dropped.
 */
package Eywa;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends trace lines to TraceLog.txt in the app's files directory.
 */
public class TraceLog {

	public static void append(String line) {
		// Before the SDK sets a context there is no files directory, so the line is dropped.
		if (AppState.context == null)
			return;
		// The true flag appends, so earlier lines are kept across calls.
		try (FileWriter out = new FileWriter(new File(AppState.context.getFilesDir(), "TraceLog.txt"), true)) {
			out.write(line);
			out.write('\n');
		} catch (IOException e) {
			Logger.warn("trace log " + e);
		}
	}

	public static String timestamp() {
		// A new formatter per call, so no instance is shared between threads; times use the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}
}
