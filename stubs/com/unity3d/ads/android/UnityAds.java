// Plain stand-in for the Unity Ads 1.x ad service: no ad network is reached. init fetches a
// video, show plays it through the listener at once and fetches the next one.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
	private static Activity sActivity;
	private static IUnityAdsListener sListener;
	private static boolean sFetched;

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		sActivity = activity;
		sListener = listener;
		fetch();
	}

	public static void changeActivity(Activity activity) {
		sActivity = activity;
	}

	public static boolean canShow() {
		return sFetched && sActivity != null;
	}

	public static boolean show() {
		if (!canShow())
			return false;
		sFetched = false;
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted("rewardedVideo", false);
		sListener.onHide();
		fetch();
		return true;
	}

	private static void fetch() {
		sFetched = true;
		sListener.onFetchCompleted();
	}
}
