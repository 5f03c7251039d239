// Stand-in for the StartApp ad SDK's StartAppAd: no ad network here, so splash, slider, onResume and
// onPause do nothing, and showAd plays an interstitial that is shown and closed at once.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd extends Ad {

	public StartAppAd(Context context) {
	}

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
	}

	public static void showSlider(Activity activity) {
	}

	public boolean showAd(AdDisplayListener listener) {
		listener.adDisplayed(this);
		listener.adHidden(this);
		return true;
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
