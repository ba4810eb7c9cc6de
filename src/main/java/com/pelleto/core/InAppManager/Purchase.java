/*
 * Parses one purchase JSON string from the billing service into its order id, SKU, developer
 * payload and token; the signature argument is not stored.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;
	
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// Falls back to purchaseToken when token is absent. Fields missing from the JSON become
		// empty strings, not null.
		mToken = o.optString("token", o.optString("purchaseToken"));
	}
	
	public String getOrderId() {
		return mOrderId;
	}
	
	public String getSku() {
		return mSku;
	}
	
	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
	
	public String getToken() {
		return mToken;
	}
}
