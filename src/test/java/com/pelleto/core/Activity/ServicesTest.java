/*
 * Checks that CoreActivity's analytics, rewarded-video and crash-report calls reach the library
 * entry points, by reading back values those classes hold in static fields. The analytics wrapper
 * is taken from the activity's mFlurryWrapper field through StartTest.field.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.pelleto.core.FlurryWrapper.FlurryWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCoreActivity.class)
public class ServicesTest {
	@Test
	public void analyticsReachTheServiceAndTheSessionEndsOnStop() throws Exception {
		ActivityController<CoreActivity> controller = StartTest.launch();
		FlurryWrapper analytics = StartTest.field(controller.get(), "mFlurryWrapper");
		// The event list is static and shared across tests, so it is cleared first.
		FlurryAgent.events.clear();

		analytics.AnalyticsStartSession("KEY1");
		analytics.AnalyticsSetAppVersion("1.0");
		analytics.AnalyticsSetUserId("user7");
		analytics.AnalyticsEventSend("level_up");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "3");
		analytics.AnalyticsEventSendWithParams("win", params);
		// The expected list has no lose entry: the overload taking a parameter string is expected
		// to record nothing.
		analytics.AnalyticsEventSendWithParams("lose", "level=3");

		assertEquals("KEY1", FlurryAgent.apiKey);
		assertTrue(FlurryAgent.sessionOpen);
		assertEquals("1.0", FlurryAgent.versionName);
		assertEquals("user7", FlurryAgent.userId);
		assertEquals(Arrays.asList("level_up", "win {level=3}"), FlurryAgent.events);

		// Pausing and then stopping the activity should close the analytics session.
		controller.pause().stop();
		assertFalse(FlurryAgent.sessionOpen);
	}

	@Test
	public void rewardedVideoReachesTheGame() throws Exception {
		CoreActivity activity = StartTest.launch().get();
		// An offer is expected to be available right after launch and again after one video has
		// been shown.
		assertTrue(activity.UnityAdsIsVideoOfferAvailable());
		ShadowCoreActivity.natives.clear();

		activity.UnityAdsVideoShow();

		// a video watched to the end (not skipped) is handed on as 0
		assertEquals(Arrays.asList("UnityAdsRewardNative 0"), ShadowCoreActivity.natives);
		assertTrue(activity.UnityAdsIsVideoOfferAvailable());
	}

	@Test
	public void crashReportCarriesLogAndKeys() throws Exception {
		CoreActivity activity = StartTest.launch().get();

		activity.CrashlyticsLog("entered boss room");
		activity.CrashlyticsSetValueInt("level", 12);
		activity.CrashlyticsSetValueString("hero", "knight");

		Crashlytics.Core report = Crashlytics.getInstance().core;
		assertTrue(report.logs.contains("entered boss room"));
		// The integer value is read back as the string "12".
		assertEquals("12", report.keys.get("level"));
		assertEquals("knight", report.keys.get("hero"));
	}
}
