/*
 * Holds the search configuration as public fields with defaults, plus setters that return the same
 * object so calls can be chained. AudioLocalSearchSoundCode.prepare keeps it only through a weak
 * reference, so the caller must hold its own reference; otherwise the service receives no settings
 * and the sound code core is not opened.
 */
package com.galvadex.services;

import android.os.Environment;

import java.io.Serializable;

public class AudioLocalSearchSoundCodeSettings implements Serializable {
	
	/**
	 * Fixed so that serialized instances stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 613385584864385984L;
	/**
	 * Read from Environment when each instance is built, not when it is used.
	 */
	public String localDatabasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public String localDatabaseName = "fpdb.xmf";
	public int searchInterval = 3000;
	public String remoteHostName = "http://localhost";
	public String remotePathName = "data";
	public String userName = "user";
	/**
	 * These four values, through delayAdjustment, go straight to
	 * LocalSearchSoundCodeApi.soundCodeCoreOpen when recording is initialized.
	 */
	public int counterLength = 16;
	public int counterIncrement = 1;
	public int counterStartValue = 0;
	public float delayAdjustment = 0.6f;
	
	public AudioLocalSearchSoundCodeSettings setLocalDatabaseName(String localDatabaseName) {
		
		this.localDatabaseName = localDatabaseName;
		
		return this;
	}
	public AudioLocalSearchSoundCodeSettings setLocalDatabasePath(String localDatabasePath) {
		
		this.localDatabasePath = localDatabasePath;
		
		return this;
	}
	public AudioLocalSearchSoundCodeSettings setRemoteHostName(String remoteHostName) {
		
		this.remoteHostName = remoteHostName;
		
		return this;
	}
	public AudioLocalSearchSoundCodeSettings setRemotePathName(String remotePathName) {
		
		this.remotePathName = remotePathName;
		
		return this;
	}
	public AudioLocalSearchSoundCodeSettings setSearchInterval(int searchInterval) {
		
		this.searchInterval = searchInterval;
		
		return this;
	}
	public AudioLocalSearchSoundCodeSettings setUserName(String userName) {
		
		this.userName = userName;
		
		return this;
	}
}
