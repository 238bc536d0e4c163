package com.galvadex.downloadtask;

import java.util.concurrent.Executor;

/**
 * Implementation of {@link Executor}. Runs in a thread of caller.
 *
 */
class DownloadTask$SyncExecutor implements Executor {

	@Override
	public void execute(Runnable runnable) {
		// Runs inline, blocking the calling thread until doInBackground finishes.
		runnable.run();
	}
}
