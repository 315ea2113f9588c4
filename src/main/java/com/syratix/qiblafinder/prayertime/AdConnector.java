/*
 * Keeps one interstitial ad in a static field shared by both methods: setupAdHomePage creates it
 * and starts loading, and showHomeAdmob later shows it only once loaded, otherwise it logs.
 * setupAdHomePage must run first, or the field is still null.
 */
package com.syratix.qiblafinder.prayertime;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.internal.zzir;

public final class AdConnector {

	static InterstitialAd mInterstitialAd;



	public static void setupAdHomePage(Context c) {
		mInterstitialAd = new InterstitialAd(c);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("D9XXXXXXXXXXXXXXXXXXXXXXXXXXXXX").build();
		mInterstitialAd.loadAd(adRequest);
	}

	public static void showHomeAdmob() {

		zzir.runOnUiThread(new Runnable() {
			public void run() {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				} else {
					Log.d("AdConnector", "Interstitial ad is not loaded yet");
				}
			}
		});
	}




}
