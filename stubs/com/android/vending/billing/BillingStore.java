// Plain stand-in for the Play Store's billing service: a store that answers unpaid. It owns no
// purchases, gives SKU details only for the products its host registers, and answers a buy with
// an intent to a plain buy screen whose result its host delivers.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingStore extends IInAppBillingService.Stub {
	public static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;

	private final Context mContext;
	// sku -> price
	private final Map<String, String> mProducts = new LinkedHashMap<String, String>();

	public BillingStore(Context context) {
		mContext = context;
	}

	public void addProduct(String sku, String price) {
		mProducts.put(sku, price);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mProducts.containsKey(sku)) {
				try {
					// Details carry only productId, type and price; the Play Store's entries also
					// carry fields such as title and description.
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mProducts.get(sku)).toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!mProducts.containsKey(sku))
			return response(RESULT_ITEM_UNAVAILABLE);
		Intent buyScreen = new Intent(ACTION_BUY).putExtra("productId", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	/**
	 * Always answers with no owned purchases, unlike the Play Store service, which lists the
	 * in-app items the user has bought.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
