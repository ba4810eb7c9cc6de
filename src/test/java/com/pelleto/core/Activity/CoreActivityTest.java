/*
 * Robolectric tests that drive CoreActivity's platform calls and check the intents it starts, the
 * files it copies and the dialog it shows. launch marks external storage mounted, starts the
 * activity through StartTest and writes the four IMAGE bytes to a cache file, which the share and
 * mail tests compare byte for byte after copying. The resolves helper registers a resolver entry
 * with the shadow package manager so that an intent counts as handled by the given package. That
 * switches the activity between its app branch and its web-page or do-nothing branch.
 */
package com.pelleto.core.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreActivityTest {
	private static final byte[] IMAGE = {1, 2, 3, 4};
	private CoreActivity activity;
	private File image;

	@Before
	public void launch() throws Exception {
		// Set before the activity starts, so any storage check the activity makes sees storage as
		// available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = StartTest.launch().get();
		image = new File(activity.getCacheDir(), "shot.png");
		Files.write(image.toPath(), IMAGE);
	}

	@Test
	public void shareCopiesTheImageToDownloads() throws Exception {
		// With an existing image, the stream extra must point at a copy whose path ends in
		// arzamasking/shot.png and holds the same four bytes.
		activity.SocialShareCommon("my score", image.getPath());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("my score", sent.getStringExtra(Intent.EXTRA_TEXT));
		Uri copy = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(copy.getPath().endsWith("/arzamasking/shot.png"));
		assertArrayEquals(IMAGE, Files.readAllBytes(new File(copy.getPath()).toPath()));

		// A path to no file still sends the text, only without a stream extra.
		activity.SocialShareCommon("text only", "/missing/shot.png");
		sent = shadowOf(activity).getNextStartedActivity();
		assertEquals("text only", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterShareGoesToTheAppOrTheTweetPage() {
		// With nothing resolving the tweet page, the activity opens it in a viewer. The text is
		// form-encoded, so a space becomes a plus and the ampersand becomes %26.
		activity.SocialShareTwitter("a b&c", image.getPath());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://twitter.com/intent/tweet?text=a+b%26c", page.getDataString());

		// Once the com.twitter.android package resolves that page, the activity sends straight to
		// that package with the raw text and the image.
		resolves(new Intent(Intent.ACTION_VIEW, page.getData()), "com.twitter.android");
		activity.SocialShareTwitter("a b&c", image.getPath());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals("a b&c", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(sent.hasExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deviceFacts() {
		assertEquals(Locale.getDefault().toString(), activity.getLanguage());
		assertEquals(Build.VERSION.RELEASE, activity.getOSVersion());
		// 1700000123456 ms must come back as 1700000123 seconds, so the getter divides by 1000 and
		// drops the remainder.
		SystemClock.setCurrentTimeMillis(1700000123456L);
		assertEquals(1700000123, activity.TimestampSecondsGet());

		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means offline, and a connected Wi-Fi network means online.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(activity.IsInternetConnected());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.IsInternetConnected());
	}

	@Test
	public void multitouchRoundTrip() {
		activity.MultitouchSet(true);
		assertTrue(activity.MultitouchGet());
		activity.MultitouchSet(false);
		assertFalse(activity.MultitouchGet());
	}

	@Test
	public void storeAndWebPages() {
		String market = "market://details?id=com.pelleto.core";
		// Without a resolver for the market URI, nothing is started at all.
		activity.OpenPlayStorePageForCurrentApp();
		assertNull(shadowOf(activity).getNextStartedActivity());
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "com.android.vending");
		activity.OpenPlayStorePageForCurrentApp();
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());

		activity.BrowserShow("https://example.org/news");
		assertEquals("https://example.org/news", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateFallsBackToTheWebPage() {
		// With checkActivities on, starting an intent that nothing resolves fails. That is what
		// pushes RateNativeAndroid to the web page when only the browser package resolves it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		String web = "https://play.google.com/store/apps/details?id=com.pelleto.core";
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.android.browser");

		assertTrue(activity.RateNativeAndroid());
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

		String market = "market://details?id=com.pelleto.core";
		// Once the market URI also resolves, rateApp opens the market page.
		resolves(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), "com.android.vending");
		activity.rateApp();
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void mailCarriesReceiversAndExistingAttachments() throws Exception {
		// Two comma-separated receivers and two attachment paths, one of them missing; only the
		// existing image should survive, as the single attachment.
		activity.MailWrite("a@example.org,b@example.org", "Bug", "It broke", image.getPath() + ",/missing/log.txt");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in a chooser and is read back from its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertArrayEquals(new String[] {"a@example.org", "b@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> attachments = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, attachments.size());
		assertArrayEquals(IMAGE, Files.readAllBytes(new File(attachments.get(0).getPath()).toPath()));
	}

	@Test
	public void systemMessageShowsADialog() {
		activity.systemMessage("Saved", "Your game was saved", "game");
		// Idling the main looper lets a dialog posted to the UI thread be shown before the checks
		// run.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saved", shadowOf(dialog).getTitle().toString());
		assertEquals("Your game was saved", shadowOf(dialog).getMessage().toString());
	}

	private void resolves(Intent intent, String packageName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}
}
