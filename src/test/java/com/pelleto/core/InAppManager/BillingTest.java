/*
 * Drives InAppManager against the in-process BillingStore, bound in place of the Play Store's
 * billing service, and checks prices, restore, setup failure, SKU lookups and the buy flow.
 * ShadowInAppManager stands in for the native calls, so tests assert on the lines it appends to
 * its static list. startBilling must run first in the price, restore and purchase tests, since it
 * registers products, launches the game and waits for the first price query.
 */
package com.pelleto.core.InAppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.vending.billing.BillingStore;
import com.pelleto.core.Activity.CoreActivity;
import com.pelleto.core.Activity.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowInAppManager.class)
public class BillingTest {
	private static final String SKU_099 = "com.topkungames.dungeons.premium099";
	private static final String SKU_199 = "com.topkungames.dungeons.premium199";
	private static final String PURCHASE_JSON =
			"{\"orderId\":\"GPA.1\",\"productId\":\"" + SKU_099 + "\",\"purchaseToken\":\"tok\",\"developerPayload\":\"\"}";
	private Application app;
	private BillingStore store;
	private CoreActivity activity;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		store = new BillingStore(app);
		// The shadow's list is static and outlives each test, so it is emptied before every run.
		ShadowInAppManager.natives.clear();
	}

	/** Registers the store as the Play Store's billing service, launches the game and starts billing. */
	private InAppManager startBilling(String price099) throws Exception {
		store.addProduct(SKU_099, price099);
		store.addProduct(SKU_199, "$1.99");
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Binding the Play Store's billing intent now yields this store in-process; a test that
		// skips this step leaves the intent unregistered.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
		activity = StartTest.launch().get();
		activity.InAppInitialize();
		InAppManager billing = StartTest.field(activity, "mInAppManager");
		// The price appearing shows that setup and the SKU query have finished and reported back.
		StartTest.await(() -> price099.equals(billing.GetPrice(SKU_099)));
		return billing;
	}

	@Test
	public void setupQueriesPricesAndRestoreQueriesAgain() throws Exception {
		InAppManager billing = startBilling("$0.99");
		assertEquals("$1.99", billing.GetPrice(SKU_199));

		// Changing the price after setup means only a fresh query can produce $0.89, so the wait
		// below proves RestorePurchases queried the store again.
		store.addProduct(SKU_099, "$0.89");
		billing.RestorePurchases();

		StartTest.await(() -> "$0.89".equals(billing.GetPrice(SKU_099)));
		// The store owns no purchases and nothing failed, so no native call is expected.
		assertEquals(Arrays.asList(), ShadowInAppManager.natives);
	}

	@Test
	public void setupWithoutStoreReportsBillingError() throws Exception {
		// No service is registered for the bind intent in this test, so billing setup is expected
		// to fail.
		StartTest.launch().get().InAppInitialize();

		StartTest.await(() -> !ShadowInAppManager.natives.isEmpty());
		assertEquals(Arrays.asList("ShowBillingErrorMessageNative billing.android.error.billing.setup"), ShadowInAppManager.natives);
	}

	@Test
	public void skuLookUps() {
		// These SKUs map to themselves in both directions; unknown ones give an empty string, or
		// null from the product lookup.
		assertEquals(SKU_099, InAppManager.getInAppSkuMarket(SKU_099));
		assertEquals(SKU_199, InAppManager.getInAppSkuGame(SKU_199));
		assertEquals("", InAppManager.getInAppSkuMarket("unknown"));
		assertEquals("", InAppManager.getInAppSkuGame("unknown"));
		assertNull(InAppManager.getInAppBySku("unknown"));
	}

	@Test
	public void purchaseFlow() throws Exception {
		InAppManager billing = startBilling("$0.79");

		assertTrue(billing.InAppPurchase(SKU_099));
		IntentForResult buyScreen = shadowOf(activity).getNextStartedActivityForResult();
		// 10001 is the request code the buy screen was started with.
		assertEquals(10001, buyScreen.requestCode);
		// A cancelled result with no data reaches the game as UserCancelledNative with a null sku,
		// which string concatenation records as null.
		shadowOf(activity).receiveResult(buyScreen.intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("UserCancelledNative null"), ShadowInAppManager.natives);

		// a purchase the store did not sign is not provided
		assertTrue(billing.InAppPurchase(SKU_099));
		buyScreen = shadowOf(activity).getNextStartedActivityForResult();
		Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PURCHASE_JSON).putExtra("INAPP_DATA_SIGNATURE", "AAAA");
		shadowOf(activity).receiveResult(buyScreen.intent, Activity.RESULT_OK, forged);
		// IsPaid is absent, not just false, so nothing was written for the forged result.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("IsPaid"));

		// Clears the cancel entry so the next assertion sees only this purchase.
		ShadowInAppManager.natives.clear();
		billing.ProcessPurchase(new Purchase(PURCHASE_JSON, "signature"));
		// The native gets the game SKU, market SKU, orderId and purchaseToken taken from
		// PURCHASE_JSON: premium099 twice, then GPA.1 and tok.
		assertEquals(Arrays.asList("ProvideContentNative " + SKU_099 + " " + SKU_099 + " GPA.1 tok"), ShadowInAppManager.natives);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("IsPaid", false));

		// A SKU unknown to InAppManager makes InAppPurchase return false.
		assertFalse(billing.InAppPurchase("com.topkungames.dungeons.unknown"));
	}
}
