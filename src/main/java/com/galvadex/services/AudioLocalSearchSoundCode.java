package com.galvadex.services;

import android.content.Context;
import android.os.IBinder;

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

			final AudioLocalSearchSoundCodeEventListener seListener = new SearchEventListener(this);

			AudioRecordBufferListener bufferListener = new BufferListener(this);
			
			AudioRecordEventListener eListener = new ServiceEventListener(this, seListener, autoStart);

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

	/**
	 * Passes recorded audio to the fingerprint and sound code engines.
	 */
	static class BufferListener implements AudioRecordBufferListener {
	
		final AudioLocalSearchSoundCode launcher;
	
		BufferListener(AudioLocalSearchSoundCode launcher)
		{
			this.launcher = launcher;
		}
	
		@Override
		public void onInit(int sampleRate) {

			// The fingerprint engine is opened and reset for each recording session at the recorder's
			// sample rate.
			LocalSearchSoundCodeApi.fingerprintOpen(sampleRate);
			LocalSearchSoundCodeApi.fingerprintReset();

			AudioLocalSearchSoundCodeSettings settings = (AudioLocalSearchSoundCodeSettings) launcher.mWeakSettings.get();

			// The sound code core is opened only while the settings are still reachable.
			if(settings != null){

				LocalSearchSoundCodeApi.soundCodeCoreOpen(sampleRate, settings.counterLength, settings.counterIncrement, settings.counterStartValue, settings.delayAdjustment);

			}
		}

		@Override
		public void onBlockRecorded(byte[] buffer) {

			// Each block goes to both engines, fingerprint engine first.
			LocalSearchSoundCodeApi.fingerprintPrepare(buffer);
			LocalSearchSoundCodeApi.soundCodeCoreReceiver(buffer);

		}

		@Override
		public void onClose() {

			LocalSearchSoundCodeApi.fingerprintClose();
			LocalSearchSoundCodeApi.soundCodeCoreClose();
		}

		@Override
		public void onInitFailed() {
			AudioLocalSearchSoundCodeListener listener = (AudioLocalSearchSoundCodeListener) launcher.mWeakListener.get();
			if(listener != null) {
				listener.onAudioInitFailed();
			}
		}

	}

	/**
	 * Forwards recognition events of the service to the current listener.
	 */
	static class SearchEventListener implements AudioLocalSearchSoundCodeEventListener {
	
		final AudioLocalSearchSoundCode launcher;
	
		SearchEventListener(AudioLocalSearchSoundCode launcher)
		{
			this.launcher = launcher;
		}
	
		@Override																
		public void onDetectedSCId(final long[] ids) {
			// The listener is looked up on each event, so prepare can swap it. Events are dropped once
			// it is collected.
			AudioLocalSearchSoundCodeListener listener = (AudioLocalSearchSoundCodeListener) launcher.mWeakListener.get();
			if(listener != null) {
				listener.onDetectedSCId(ids);
			}
		}

		@Override
		public void onDetectedLSId(final int ind, final int dt) {
			AudioLocalSearchSoundCodeListener listener = (AudioLocalSearchSoundCodeListener) launcher.mWeakListener.get();
			if(listener != null) {
				listener.onDetectedLSId(ind, dt);
			}
		}

		@Override
		public void onError(String message) {
			AudioLocalSearchSoundCodeListener listener = (AudioLocalSearchSoundCodeListener) launcher.mWeakListener.get();
			if(listener != null) {
				listener.onError(message);
			}
		}

	}

	/**
	 * Connects the launcher to the bound service and releases it on shutdown.
	 */
	static class ServiceEventListener implements AudioRecordEventListener {
	
		final AudioLocalSearchSoundCode launcher;
		final AudioLocalSearchSoundCodeEventListener seListener;
		final boolean autoStart;
	
		ServiceEventListener(AudioLocalSearchSoundCode launcher, AudioLocalSearchSoundCodeEventListener seListener, boolean autoStart)
		{
			this.launcher = launcher;
			this.seListener = seListener;
			this.autoStart = autoStart;
		}
	
		@Override
		public void onServiceShutdown() {

			// Both calls need service still set; after it is nulled they do nothing.
			launcher.shutdownSearch();
			launcher.stopSearch();

			launcher.service = null;
			// References are cleared so stale objects are not reached after shutdown.
			if(launcher.mWeakListener != null){
				launcher.mWeakListener.clear();
			}
			if(launcher.mWeakSettings != null){
				launcher.mWeakSettings.clear();
			}
		}

		@Override
		public void onServicePrepared(IBinder binder) {

			// The binder must be the service's LocalBinder, or the cast fails.
			launcher.service = (AudioLocalSearchSoundCodeService) ((AudioRecordService.LocalBinder) binder).getService();
		
			// Event listener and settings are attached before autoStart, so the first search uses
			// them.
			launcher.service.setAudioLocalSearchSoundCodeEventListener(this.seListener);

			AudioLocalSearchSoundCodeSettings settings = (AudioLocalSearchSoundCodeSettings) launcher.mWeakSettings.get();
			if(settings != null) {
				launcher.service.setAudioLocalSearchSoundCodeSettings(settings);
			}
		
			if(this.autoStart) {
				launcher.startSearch();
			}
		}
	}
}
