/*
 * A plain holder for one CONNECTIONTB row, filled through setters and written by
 * ConnectionStateStore.save.
 */
package Eywa;

/**
 * One row of the stored connection status.
 */
public class SessionRecord {
	/**
	 * Package-private so that save can read the fields directly.
	 */
	Long id;
	/**
	 * Each holds "true" or "false" as text.
	 */
	String active, connected, enabled;

	public void setId(Long id) {
		this.id = id;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setConnected(String connected) {
		this.connected = connected;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
}
