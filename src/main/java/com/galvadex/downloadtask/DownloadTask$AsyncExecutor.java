package com.galvadex.downloadtask;

import java.util.concurrent.Executor;

/**
 * Implementation of {@link Executor}. Opens own thread.
 *
 */
class DownloadTask$AsyncExecutor implements Executor {

	@Override
	public void execute(Runnable runnable) {
		// Each task gets a new thread, with no pooling or queueing.
		new Thread(runnable).start();			
	}
}
