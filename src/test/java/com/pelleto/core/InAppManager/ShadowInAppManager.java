/*
 * Replaces three InAppManager natives under Robolectric, appending one text line per call to a
 * shared list.
 */
package com.pelleto.core.InAppManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Records what InAppManager hands the C++ game through its natives. */
@Implements(InAppManager.class)
public class ShadowInAppManager {
	/**
	 * Static and unsynchronized, it outlives each test, so tests clear it in setUp.
	 */
	public static final List<String> natives = new ArrayList<String>();

	@Implementation
	public void UserCancelledNative(String sku) {
		natives.add("UserCancelledNative " + sku);
	}

	@Implementation
	public void ProvideContentNative(String skuGame, String sku, String orderId, String token) {
		natives.add("ProvideContentNative " + skuGame + " " + sku + " " + orderId + " " + token);
	}

	@Implementation
	public void ShowBillingErrorMessageNative(String messageType, String message) {
		// The message text is dropped; only its type is recorded.
		natives.add("ShowBillingErrorMessageNative " + messageType);
	}
}
