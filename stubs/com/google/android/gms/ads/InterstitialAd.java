/*
 * Stand-in for the ad network's interstitial ad, which no registry here serves: it has only the
 * members that Komercja calls, and it loads and shows no real ad. loadAd marks an ad as loaded and
 * show uses it up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
