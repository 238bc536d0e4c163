package com.galvadex.downloadtask;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that should be used to download files in background.
 * 
 * Use {@link #executeOnExecutor(Executor executor, Void... values)} to execute with 
 * {@link #ASYNC_EXECUTOR} or {@link #SYNC_EXECUTOR}.
 * This files provides facade to AsyncTask. 
 * 
 */
public class DownloadTask extends AsyncTask<Void, Void, DownloadTaskState> {
	/**
	 * Constant. Instructs DownloadTask to use own thread 
	 */
	public static final Executor ASYNC_EXECUTOR = new AsyncExecutor();
	
	/**
	 * Constant. Instructs DownloadTask to run in a thread of caller 
	 */	
	public static final Executor SYNC_EXECUTOR = new SyncExecutor();
	
	private static final String TAG = DownloadTask.class.getSimpleName();
	
	/**
	 * Set by stop() from another thread and read in the copy loop, which exits after its next read
	 * once this is true.
	 */
	private volatile boolean cancel;
	/**
	 * Tells the updater thread to stop publishing progress. It is set on both the success and the
	 * failure path, after the streams are closed.
	 */
	volatile boolean kill;
	
	private String url;
	private String destination;
	private InputStream input;
	private RandomAccessFile output;
	
	private DownloadTaskState state;
	
	DownloadTaskListener listener;
	
	/**
	 * Protected constructor. 
	 * @param url Url of file in internet. Protocol, host and file name are obligatory. Supported http and https protocols
	 * @param destination full of filename where data will be stored. Temporary files will be created in the same directory
	 * @param listener implementation of {@link DownloadTaskListener}. Allows to receive state of running task. Can be null
	 */
	protected DownloadTask(String url, String destination, DownloadTaskListener listener) {
		super();
		this.url = url;
		this.destination = destination;
		this.listener = listener;
	}
	
	/**
	 * Publishes progress on behalf of {@link UpdaterThread}.
	 */
	void updateProgress() {
		publishProgress();
	}
	
	/**
	 * Returns the ETag header of the response, or the Last-Modified header if there is no ETag.
	 * @param connection 
	 * @return value to be sent as If-Range when resuming
	 */
	private String getIfRange(HttpURLConnection connection) {
		
		String ret = connection.getHeaderField("ETag");
		// An empty ETag counts as missing. Last-Modified is the fallback and may itself be null.
		return ret == null || ret.equals("")?connection.getHeaderField("Last-Modified"):ret;
	}
	
	/**
	 * rename file after it completely downloaded 
	 * @param oldPath
	 * @param newPath
	 */
	private void renameTemporaryFile(String oldPath, String newPath) {
		
		File oldFile = new File(oldPath);
		File newFile = new File(newPath);
		oldFile.renameTo(newFile);
	}

	/**
	 * Save status file holding the If-Range value, so that a broken download can be resumed later. 
	 * @param statusFile
	 * @param ifRange
	 */
	private void saveStatus(File statusFile, String ifRange) {
        try {
			statusFile.delete();
			OutputStream out = new FileOutputStream(statusFile, false);
			try {
				JSONObject data = new JSONObject();
				data.put("If-Range", ifRange);
				out.write(data.toString().getBytes());
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set Range and If-Range request headers to resume a partially downloaded file
	 * 
	 * @param startDownloadFrom from what position start downloading 
	 * @param eTag header
	 * @param connection
	 */
	private void setInfoForResuming(long startDownloadFrom, String eTag, HttpURLConnection connection) {
		
		// Range is sent only when bytes are already on disk. If-Range is always sent, and is empty
		// on a fresh download.
		if(startDownloadFrom > 0){
			connection.setRequestProperty("Range", "bytes=" + startDownloadFrom + "-");
		} 
		connection.setRequestProperty("If-Range", eTag);
	}
	

	@Override
	protected DownloadTaskState doInBackground(Void... values) {
		
		// For example, destination "a/b.bin" gives data in "a/b.bin.tmp" and the status in
		// "a/b.bin.zdl", both in the same directory.
		String temporaryFile = destination + ".tmp";
		String statusFile = destination + ".zdl";
		long downloadedSize = 0;
		
		File metadata = new File(statusFile);
		File destinationFile = new File(temporaryFile);
		// Destination must include a directory part so the RandomAccessFile below can be opened
		// there.
		destinationFile.getParentFile().mkdirs();


		String eTag = "";
		HttpURLConnection connection = null;
		
		state = new DownloadTaskState(url, destination);

		try {

		
			// Resumes only when both the status file and the partial file exist; otherwise the
			// download starts from byte 0.
			if(metadata.exists() && destinationFile.exists()){
				BufferedReader ms = new BufferedReader(new FileReader(metadata),8912);
				String str = ms.readLine();
				ms.close();
				JSONObject json;
				json = new JSONObject(str);
				eTag = json.getString("If-Range");
				// The resume offset is the partial file's length: 4096 bytes on disk sends "Range:
				// bytes=4096-".
				downloadedSize = destinationFile.length();
			} 
		
			URL remoteFile = new URL(url);
			connection = (HttpURLConnection) remoteFile.openConnection();
		
			setInfoForResuming(downloadedSize, eTag, connection);
			connection.connect();
			
			// Replaced by the validator of this response, so a later failure saves the current
			// value for the next resume.
			eTag = getIfRange(connection);
	
			// This is -1 when the length is unknown, and only the remaining length for a range
			// response.
			long totalSize = connection.getContentLength();
			
			state.setTotal(totalSize);
			
			new UpdaterThread(this).start();
		
			input = new BufferedInputStream(connection.getInputStream(), 8912);
			output = new RandomAccessFile(temporaryFile, "rw");
			
			// Any answer but 206 carries the whole file, so it replaces the partial one.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				downloadedSize = 0;
				output.setLength(0);
			}
			if(downloadedSize > 0) {
				output.seek(downloadedSize);
			}
			
			byte[] bytes = new byte[1024];
			
			int count = 0;
			do {
				
				count = input.read(bytes);
				
				// Stops at end of stream (-1) or on cancel, which is checked once per buffer of up
				// to 1024 bytes.
				if(count <= 0 || cancel) break;
				
				// Counts only bytes received in this run; it starts at 0 even when resuming.
				state.setCurrent(state.getCurrent() + count);
				downloadedSize += count;
				output.write(bytes, 0, count);
				
			} while(true);
			
			output.close();
			input.close();
			kill = true;

			// The temporary file becomes the destination only when the loop reached the end. The
			// status file is then removed so the next run starts fresh; a stopped download keeps
			// both so that it can be resumed.
			if(cancel) {
				saveStatus(metadata, eTag);
			} else {
				renameTemporaryFile(temporaryFile, destination);
				metadata.delete();
			}

            connection.disconnect();
            
		} catch (Exception e) {
			try {
                if(input != null){
                    input.close();
                }
                if(output != null){
                    output.close();
                }
            } catch (Exception ioE) {
				
			}
			if(connection != null) {
				connection.disconnect();
			}
			kill = true;
			
			// Status is saved on any failure so the next run resumes from the partial file's
			// length.
			saveStatus(metadata, eTag);

            int stateError = DownloadTaskState.STATE_ERROR;
            // The classes must match exactly, so subclasses of these exceptions report
            // STATE_ERROR.
            if(e.getClass() == UnknownHostException.class || e.getClass() == FileNotFoundException.class) {
                stateError = DownloadTaskState.STATE_NET_ERROR;
            } else {
                e.printStackTrace();
            }
			state.setCode(stateError);
		}
		
		return state;
	}
	
    @Override
    protected void onPostExecute(DownloadTaskState result) {

        if(listener != null){

            // A cancel always gets the cancel callback, whatever the state code holds.
            if(!cancel) {
                if(result.getCode() == DownloadTaskState.STATE_NO_ERRORS){
                    listener.onDownloadTaskComplete(result);
                } else {
                    listener.onDownloadTaskError(result);
                }
            } else {
                listener.onDownloadTaskCancel(result);
            }
        }

    }
    
	@Override
	protected void onProgressUpdate(Void... values) {
		if(this.listener != null) {
			// Passes the live state object, which the background thread keeps changing.
			this.listener.onProgressUpdate(this.state);
		}
	}
	
	/**
	 * Cancel download task. State of download task should be checked in {@link DownloadTaskListener}.
	 * Method {@link DownloadTaskListener#onDownloadTaskCancel(DownloadTaskState state) onDownloadTaskCancel} 
	 * is called on UI thread.
	 */
	public void stop(){
		this.cancel = true;
		// state is null until doInBackground runs; a task stopped before that still ends with the
		// cancel callback.
		if(this.state != null) {
			this.state.setCode(DownloadTaskState.STATE_CANCELLED);
		}
	}

	/**
	 * Implementation of a builder pattern. Should be used to create instances of DownloadTask.
	 */
	public static class Builder {
		private String url;
		private String destination;
		private DownloadTaskListener listener;
	
		/**
		 * Set file url to be downloaded.
		 * @param url full url including http or https as protocol
		 * @return this builder
		 */
		public Builder setUrl(String url){
			this.url = url;
			return this;
		}
	
		/**
		 * Set destination filename 
		 * @param filename
		 * @return  this builder
		 */
		public Builder setDestination(String filename){
			this.destination = filename;
			return this;
		}
	
		/**
		 * Set listener (implementation of {@link DownloadTaskListener}) that will receive actions 
		 * performed on DownloadTask 
		 * @param listener
		 * @return this builder
		 */
		public Builder setListener(DownloadTaskListener listener){
			this.listener = listener;
			return this;
		}
	
		/**
		 * Create instance of DownloadTask
		 * @return an instance of DownloadTask ready to execute
		 */
		public DownloadTask build(){
			// An empty or null URL makes build throw RuntimeException.
			if(url == null || url.length() == 0) {
				throw new RuntimeException("URL not set");
			}
		
			// A null or empty destination is rejected here.
			if(destination == null || destination.length() == 0) {
				throw new RuntimeException("Destination not set");
			}
			// Listener may stay null; the task then reports nothing.
			return new DownloadTask(this.url, this.destination, this.listener);
		}
	}

	/**
	 * Implementation of {@link Executor}. Opens own thread.
	 *
	 */
	static class AsyncExecutor implements Executor {

		@Override
		public void execute(Runnable runnable) {
			// Each task gets a new thread, with no pooling or queueing.
			new Thread(runnable).start();			
		}
	}

	/**
	 * Implementation of {@link Executor}. Runs in a thread of caller.
	 *
	 */
	static class SyncExecutor implements Executor {

		@Override
		public void execute(Runnable runnable) {
			// Runs inline, blocking the calling thread until doInBackground finishes.
			runnable.run();
		}
	}

	/**
	 * Class that allows to monitor current status of downloading process. Updater thread publishes 
	 * current progress periodically until the download is finished. 
	 *
	 */
	static class UpdaterThread extends Thread{
	
		final DownloadTask downloadTask;
	
		UpdaterThread(DownloadTask downloadTask) {
			this.downloadTask = downloadTask;
		}

		@Override
		public void run() {
		
			// Publishes every 700 ms until the task sets kill.
			while(!downloadTask.kill) {
				// With no listener there is nothing to notify, so the thread exits at once.
				if(downloadTask.listener == null){
					break;
				} 
				downloadTask.updateProgress();						
			
				try {
					Thread.sleep(700);	
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
