/*
 * Parses one SKU-details JSON string into its product id and price text; queryInventory fills
 * Inventory's SKU map with these.
 */
package com.pelleto.core.InAppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private String mSku;
	private String mPrice;
	
	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}
	
	public String getSku() {
		return mSku;
	}
	
	public String getPrice() {
		return mPrice;
	}
}
