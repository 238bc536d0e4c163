package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for an AdMob interstitial ad, which is not served here; it shows nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}
}
