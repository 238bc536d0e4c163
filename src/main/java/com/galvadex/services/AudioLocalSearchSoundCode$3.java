package com.galvadex.services;

import android.os.IBinder;

/**
 * Connects the launcher to the bound service and releases it on shutdown.
 */
class AudioLocalSearchSoundCode$3 implements AudioRecordEventListener {
	
	final AudioLocalSearchSoundCode launcher;
	final AudioLocalSearchSoundCodeEventListener seListener;
	final boolean autoStart;
	
	AudioLocalSearchSoundCode$3(AudioLocalSearchSoundCode launcher, AudioLocalSearchSoundCodeEventListener seListener, boolean autoStart)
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
		launcher.service = (AudioLocalSearchSoundCodeService) ((AudioRecordService$LocalBinder) binder).getService();
		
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
