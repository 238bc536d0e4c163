package com.galvadex.downloadtask;

/**
 * Implementation of a builder pattern. Should be used to create instances of DownloadTask.
 */
public class DownloadTask$Builder {
	private String url;
	private String destination;
	private DownloadTaskListener listener;
	
	/**
	 * Set file url to be downloaded.
	 * @param url full url including http or https as protocol
	 * @return this builder
	 */
	public DownloadTask$Builder setUrl(String url){
		this.url = url;
		return this;
	}
	
	/**
	 * Set destination filename 
	 * @param filename
	 * @return  this builder
	 */
	public DownloadTask$Builder setDestination(String filename){
		this.destination = filename;
		return this;
	}
	
	/**
	 * Set listener (implementation of {@link DownloadTaskListener}) that will receive actions 
	 * performed on DownloadTask 
	 * @param listener
	 * @return this builder
	 */
	public DownloadTask$Builder setListener(DownloadTaskListener listener){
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
