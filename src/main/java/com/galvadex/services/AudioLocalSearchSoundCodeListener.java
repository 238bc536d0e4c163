package com.galvadex.services;

/**
 * 
 * This is a Audio LocalSearch Sound Code Listener class designed to work with {@link AudioLocalSearchSoundCode}.
 * It allows to respond on recognition events.
 * 
 */
public interface AudioLocalSearchSoundCodeListener {
	
	public void onError(String message);
	
	/**
	 * Called when recording setup fails, through the buffer listener's onInitFailed.
	 */
	public void onAudioInitFailed();
	
	public void onDetectedSCId(final long[] ids);
	
	public void onDetectedLSId(final int ind, final int dt);
}
