// Stand-in: the ad service is not rebuilt, so the ad slots stay empty and no interstitial is shown.
package com.landedor.app;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 广告位
 */
public class GexingAD {

	/**
	 * Empty body: nothing is added to container and no request is made.
	 */
	public static void initAD(Context context, RelativeLayout container) {
	}

	/**
	 * Empty body; nothing is prepared.
	 */
	public static void initInterstitialAD(Context context) {
	}

	/**
	 * Empty body; nothing is shown.
	 */
	public static void showInterstitialAd(Context context) {
	}
}
