package com.galvadex.services;

/**
 * Passes recorded audio to the fingerprint and sound code engines.
 */
class AudioLocalSearchSoundCode$1 implements AudioRecordBufferListener {
	
	final AudioLocalSearchSoundCode launcher;
	
	AudioLocalSearchSoundCode$1(AudioLocalSearchSoundCode launcher)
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
