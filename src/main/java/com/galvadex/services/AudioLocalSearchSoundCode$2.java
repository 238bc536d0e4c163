package com.galvadex.services;

/**
 * Forwards recognition events of the service to the current listener.
 */
class AudioLocalSearchSoundCode$2 implements AudioLocalSearchSoundCodeEventListener {
	
	final AudioLocalSearchSoundCode launcher;
	
	AudioLocalSearchSoundCode$2(AudioLocalSearchSoundCode launcher)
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
