package com.galvadex.downloadtask;

/**
 * Class represents current state of a download task
 *
 */
public class DownloadTaskState{
	
	/**
	 * Constant. Means that file was successfully downloaded.
	 */	
	public static final int STATE_NO_ERRORS = 0;
	
	/**
	 * Constant. Used to indicate that file was not downloaded
	 */
	public static final int STATE_ERROR = 1;
	
	/**
	 * Constant. Used to indicate that file was not downloaded because the host is unknown or the file was not found
	 */	
	public static final int STATE_NET_ERROR = 2;
	
	/**
	 * Constant. Indicates that user cancelled download manually. Call to {@link DownloadTask#stop()}
	 */
	public static final int STATE_CANCELLED = -1;

    /**
     * Starts as STATE_NO_ERRORS; only a failure or stop() changes it.
     */
    private int code = STATE_NO_ERRORS;
	/**
	 * Bytes written during this run, not counting data kept from an earlier run.
	 */
	private long current;
	/**
	 * The Content-Length of the response, or -1 when the server gives none.
	 */
	private long total;
	private String filename;

	private String url;

    /**
     * Instantiates a new empty DownloadTaskState object.
     */
    public DownloadTaskState () {}

    /**
     * Instantiates a new DownloadTaskState object with no downloaded data
     * @param url
     * @param filename
     */
	public DownloadTaskState (String url, String filename) {
		// Both counters start at 0 until the response arrives.
		setUrl(url);
		setFilename(filename);
		setCurrent(0);
		setTotal(0);
	}

    /**
     * Get current state of the task
     * @return current state of the task. May be one of constants: STATE_NO_ERRORS, STATE_ERROR, STATE_NET_ERROR or STATE_CANCELLED
     */
	public int getCode() {
		return code;
	}

    /**
     * Amount of current downloaded bytes
     * @return Amount of current downloaded bytes
     */
	public long getCurrent() {
		return current;
	}

    /**
     * Get filename of download file.
     * @return Filename of downloaded file.
     */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Map current downloaded amount of bytes to percents
	 * @return float value from 0.0f to 100.0f
	 */
	public float getPercents() {
		// The cast to float comes first to avoid integer division. For example, current 512 and
		// total 2048 give 25.0.
		// An unknown total (-1) gives 0.
		return total > 0 ? (float) current / total * 100f : 0f;
	}

	
	
	/**
	 * Total amount of bytes. This value is the same as in header Content-Length.
	 * @return total amount (size of file)
	 */
	public long getTotal() {
		return total;
	}

	/**
	 * Get URI of downloaded file.
	 * @return URI of downloaded file.
	 */
	public String getUrl() {
		return url;
	}
	
	public void setCode(int code) {
		this.code = code;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
