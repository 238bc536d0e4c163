package com.galvadex.downloadtask;

/**
 * Class that allows to monitor current status of downloading process. Updater thread publishes 
 * current progress periodically until the download is finished. 
 *
 */
class DownloadTask$UpdaterThread extends Thread{
	
	final DownloadTask downloadTask;
	
	DownloadTask$UpdaterThread(DownloadTask downloadTask) {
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
