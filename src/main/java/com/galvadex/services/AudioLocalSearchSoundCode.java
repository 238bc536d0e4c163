package com.galvadex.services;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 
 * This is a control class designed to work with {@link AudioLocalSearchSoundCodeService}.
 * It allows to start/stop recording process and represents all possible actions.
 * 
 */
public class AudioLocalSearchSoundCode extends AudioRecordServiceLauncher {
	
	private static final String TAG = AudioLocalSearchSoundCode.class.getSimpleName();

	/**
	 * Listener and settings are held weakly. The caller must keep strong references, or callbacks
	 * silently stop once these are collected.
	 */
	volatile WeakReference mWeakListener;

	volatile WeakReference mWeakSettings;

	/**
	 * Null until the service is bound and again after shutdown; every method below does nothing
	 * while it is null.
	 */
	AudioLocalSearchSoundCodeService service = null;
	
	
	/**
	 * Call this function every single time when you need instance of this class 
	 * @return instance of AudioLocalSearchSoundCode
	 */
	public static AudioLocalSearchSoundCode instance() {
		// The cast assumes the singleton was first created through instance(Context) for this
		// class.
		return (AudioLocalSearchSoundCode) AudioRecordServiceLauncher.instance();
	}

	/**
	 * 
	 * Call this function first time with current context to initialize singleton object 
	 * @param context the current Context
	 * @return instance of AudioLocalSearchSoundCode
	 */
	public static AudioLocalSearchSoundCode instance(Context context) {
		return (AudioLocalSearchSoundCode) AudioRecordServiceLauncher.instance(context, AudioLocalSearchSoundCode.class);
	}
	
	final void shutdownSearch(){
		if(service != null){
			service.shutdownSearch();
		}
	}

	/**
	 * Checks the local database and downloads it from the remote server.
	 * Check {@link AudioLocalSearchSoundCodeSettings} to know where local database file is located 
	 * and what remote address is using for downloading latest version of remote database
	 */
	public void checkAndDownload() {
		if(service != null){
			service.checkAndDownload();
		}
	}

	/**
	 * Check if search engine is launched and run.
	 * @return true if search engine is currently active
	 */
	public boolean isSearchRunning() {
		if(service != null){
			return service.isSearchRunning();
		}
		return false;
	}

	/**
	 * Prepare service and bind. Set also autoStart to start search as soon as the service is bound.
	 * @param settings
	 * @param listener
	 * @param autoStart
	 */
	public void prepare(AudioLocalSearchSoundCodeSettings settings,
			AudioLocalSearchSoundCodeListener listener, boolean autoStart) {

		if(mWeakSettings == null){

			mWeakSettings = new WeakReference<AudioLocalSearchSoundCodeSettings>(settings);

		} else {

			// The callbacks read these fields on every event, so replacing them redirects existing
			// callbacks to the new objects.
			mWeakSettings.clear();
			mWeakSettings = new WeakReference(settings);
		}

		if(mWeakListener == null) {

			mWeakListener = new WeakReference(listener);

		} else {

			mWeakListener.clear();
			mWeakListener = new WeakReference(listener);

		}

		// Callbacks are built only when the recording service is not running. A second call while
		// it runs just swaps settings and listener, and autoStart has no effect.
		if(!isAudioRecordServiceRunning()){

			final AudioLocalSearchSoundCodeEventListener seListener = new AudioLocalSearchSoundCode$2(this);

			AudioRecordBufferListener bufferListener = new AudioLocalSearchSoundCode$1(this);
			
			AudioRecordEventListener eListener = new AudioLocalSearchSoundCode$3(this, seListener, autoStart);

			super.prepare(bufferListener, eListener, AudioLocalSearchSoundCodeService.class);
		}
	}

	/**
	 * Starts a single local search and a single sound code search
	 */
	public void singleSearch() {
		if(service != null){
			// Local search is started before the sound code search.
			service.singleLocalSearch();
			service.singleSoundCodeSearch();
		}
	}

	/**
	 * Starts the search
	 */
	public void startSearch() {
		if(service != null){
			service.startSearch();
		}
	}

	/**
	 * Stops the search
	 */
	public void stopSearch() {
		if(service != null){
			service.stopSearch();
		}
	}
}
