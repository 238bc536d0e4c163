package com.galvadex.downloadtask;

/**
 * Receives the actions performed on a {@link DownloadTask}. Each callback is given the task's state.
 */
public interface DownloadTaskListener {

	void onDownloadTaskComplete(DownloadTaskState state);

	void onDownloadTaskError(DownloadTaskState state);

	void onDownloadTaskCancel(DownloadTaskState state);

	void onProgressUpdate(DownloadTaskState state);
}
