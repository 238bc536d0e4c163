/*
 * Reads the stored sessions of the watermark named in the "wid" extra, in _id order, and downloads
 * each session's LOGO URL to images/OBJECTID under the app's files directory, starting each
 * DownloadTask on DownloadTask.SYNC_EXECUTOR. Nothing runs when there is no context or no extra.
 */
package com.zalvino.services;

import Eywa.AppState;
import Eywa.DatabaseManager;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;

import com.galvadex.downloadtask.DownloadTask;

import java.io.File;

/**
 * Downloads the logos of the stored sessions of the watermark in the "wid" extra, to
 * images/OBJECTID in the app's files directory.
 */
public class ImageDownloader extends IntentService {

	public ImageDownloader() {
		super("ImageDownloader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String wid = intent.getStringExtra("wid");
		if (AppState.context == null || wid == null)
			return;
		try (Cursor c = DatabaseManager.getHelper(AppState.context).getReadableDatabase().query("INTERACTIVETB",
				new String[] { "OBJECTID", "LOGO" }, "WATERMARKID=?", new String[] { wid }, null, null, "_id")) {
			while (c.moveToNext()) {
				// A null or empty LOGO column is skipped, so no DownloadTask is ever built with an
				// empty URL.
				if (c.getString(1) == null || c.getString(1).length() == 0)
					continue;
				File dest = new File(AppState.context.getFilesDir(), "images/" + c.getString(0));
				new DownloadTask.Builder().setUrl(c.getString(1)).setDestination(dest.getPath()).build()
						.executeOnExecutor(DownloadTask.SYNC_EXECUTOR);
			}
		}
	}
}
