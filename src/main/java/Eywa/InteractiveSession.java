package Eywa;

/**
 * One interactive session of a watermark, as stored in INTERACTIVETB.
 */
public class InteractiveSession {
	public long index;
	public String objectId, watermarkId, className, title, subtitle, logo, response;
	/** Unix seconds. */
	public long startTime;
}
