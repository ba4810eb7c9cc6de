/*
 * Drives in-app billing through an IabHelper and reports results to native code. The constructor
 * starts an asynchronous setup. On success, the inventory listener provisions each owned catalogue
 * item, then CheckPrices copies store prices into the InApp entries. InAppPurchase starts a
 * purchase whose result reaches the purchase listener through onActivityResult, which the host
 * must forward. onDestroy sets mHelper to null, and each listener checks for that first.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelleto.core.Common.GameConfig;
import com.pelleto.core.Common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InAppManager {
	private IabHelper mHelper;
	private String mPackageName;
	private String mBase64EncodedPublicKey;
	private Context mContext;
	/**
	 * Request code for the purchase flow; onActivityResult hands every result to the helper to
	 * match against it.
	 */
	static final int RC_REQUEST = 10001;
	
	/**
	 * Built once when the class loads and shared by all instances and the static lookups below.
	 */
	public final static List<InApp> inAppsList = GameConfig.getInapsList();
	
	/**
	 * The context must be an Activity, because InAppPurchase and RestorePurchases cast it and
	 * would otherwise throw ClassCastException.
	 */
	public InAppManager(Context context, String key){
		InitJniBrige();
		mPackageName = context.getPackageName();
		mBase64EncodedPublicKey = key;
		mContext = context;
		
		Logger.d(TAG,"Creating IAB helper.");
		mHelper = new IabHelper(mContext,mBase64EncodedPublicKey);		
		mHelper.enableDebugLogging(true);
		Logger.d(TAG,"Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				Logger.d(TAG,"Setup finished.");
				if(!result.isSuccess()) {
					ShowMessage("billing.android.error.billing.setup", result.toString());
					return;
				}
				
				if(mHelper == null)
					return;
				
				Logger.d(TAG,"Setup successful. Querying inventory.");
				try{
					// Exceptions from starting the query are only printed, so native code gets no
					// error in that case.
					if(mHelper.mSetupDone)
						mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});		
	} // constructor
	
	/**
	 * Instance field initialisers run before the constructor body, so TAG is already set when the
	 * constructor logs.
	 */
	private final String TAG = "InAppManager";
	
	public native void InitJniBrige();
	public native void UserCancelledNative(String sku);
	public native void ProvideContentNative(String skuGame ,String sku ,String orderId ,String token);
	public native void ShowBillingErrorMessageNative(String messageType, String message);
	
	/**
	 * Matches against either id and returns the store SKU of the first hit, or an empty string
	 * when none matches.
	 */
	public static String getInAppSkuMarket(String skuGame){
		for (int i = 0; i < inAppsList.size(); i++) {
			InApp inApp = inAppsList.get(i);
			if (inApp.getSkuGame().equals(skuGame)
				|| inApp.getSkuMarket().equals(skuGame))
				return inApp.getSkuMarket();
		}
		return "";    
	}
	
	public static String getInAppSkuGame(String sku){
		for (int i = 0; i < inAppsList.size(); i++) {
			InApp inApp = inAppsList.get(i);
			if (inApp.getSkuMarket().equals(sku)
				|| inApp.getSkuGame().equals(sku))
				return inApp.getSkuGame();
		}
		return "";    
	}
	
	/**
	 * Returns the first entry matching either id, or null, so callers must check for null.
	 */
	public static InApp getInAppBySku(String sku){		
		for (int i = 0; i < inAppsList.size(); i++) {
			InApp inApp = inAppsList.get(i);
			if (inApp.getSkuMarket().equals(sku) || inApp.getSkuGame().equals(sku))
				return inApp; 
		}
		return null;    
	}
	
	
	/**
	 * Returns true only when the helper handled the result; after onDestroy it always returns
	 * false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d(TAG,"onActivityResult("+requestCode+","+resultCode+","+data);
		if(mHelper == null)
			return false;
		
		if(mHelper.handleActivityResult(requestCode, resultCode, data)){
			Logger.d(TAG,"onActivityResult handled by IABUtil.");
			return true;
		} else {
			return false;
		}
	}
	
	public void onDestroy(){
		Logger.d(TAG,"Destroying helper.");
		// mHelper is set to null even when dispose throws, which makes any pending listener return
		// early.
		if(mHelper != null){			
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {				
				e.printStackTrace();
			} catch (Exception e) {
				Logger.e(e);
			}
			mHelper = null;
		}
	}
	
	/**
	 * Returns false for an unknown SKU or when launching throws. True only means the flow started;
	 * the outcome arrives later in mPurchaseFinishedListener.
	 */
	public boolean InAppPurchase(final String skuGame) {
		boolean result = true;
		
		Logger.d(TAG,"Launching purchase flow for: " + skuGame);
		
		if (getInAppBySku(skuGame) == null) {
			Logger.e(TAG,"Developer error: Can't find sku in the mInApps: " + skuGame);
			return false;
		}
		
		String sku = getInAppBySku(skuGame).getSkuMarket();
		try {
			mHelper.launchPurchaseFlow((Activity) mContext
				, sku
				, RC_REQUEST
				, mPurchaseFinishedListener
				, "");
		
		} catch (Exception ex) { 
			Logger.e(TAG,"something gone wrong!");
			ex.printStackTrace();
			result = false;
		}
		return result;
    }
	
	/**
	 * Sends the game id, store SKU, order id and token to native code, then records IsPaid in the
	 * default preferences; commit writes synchronously.
	 */
	private void ProvideContent(Purchase purchase) {
		String sku = purchase.getSku();
	
		Logger.d(TAG,"PURCHASE SUCCESSFULL: " + sku);
		
		ProvideContentNative(getInAppSkuGame(sku),purchase.getSku(),purchase.getOrderId(),purchase.getToken());
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		editor.putBoolean("IsPaid", true);
		editor.commit();
	}

	void ProcessPurchase(Purchase purchase){		
		if (getInAppBySku(purchase.getSku()) == null ) {
			ShowMessage("billing.android.error.unknown.sku",purchase.getSku());						
		} else			
			ProvideContent(purchase);
	}
	
	// The payload is read but not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p){
		p.getDeveloperPayload();
		
		return true;
	}
	
	/**
	 * Asks the helper about every configured store SKU, and the results go to mGotPricesListener.
	 * Nothing happens when setup has not finished, and exceptions are only printed.
	 */
	public void CheckPrices() {
		List<String> skuList = new ArrayList<String>();
		ArrayList<String> marketSkuList = new ArrayList<String>();
	    for (int i = 0; i < inAppsList.size(); i++) {
	    	skuList.add(inAppsList.get(i).getSkuMarket());
		}	        
	    try{
	    	if(mHelper.mSetupDone)
				mHelper.queryInventoryAsync(true, skuList, marketSkuList, mGotPricesListener);
	    } catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	/**
	 * Returns an empty string for an unknown SKU, because the null lookup throws and is logged. It
	 * returns null for a known SKU whose price has not been fetched yet.
	 */
	public String GetPrice(String skuGame){
		String price = "";
		try {
			price = getInAppBySku(skuGame).getPrice();
		} catch (Exception e) {
			Logger.e(e);
		}		
		return price;
	}
		
	/**
	 * Starts the query on the UI thread and reuses the inventory listener, so every owned item is
	 * provisioned again and prices are fetched again.
	 */
	public void RestorePurchases(){
		Logger.d(TAG,"RestorePurchases");		
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{				
					if(mHelper.mSetupDone)
						mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}
	
	private void ShowMessage(String messageType, String message){
		Logger.d(TAG,"ShowMessage: " + messageType + " " + (message != null ? message : ""));
		
		ShowBillingErrorMessageNative(messageType, message);
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Logger.d(TAG,"Query inventory finished.");
			
			if(mHelper == null) 
				return;
			
			if (result.isFailure()) {
				ShowMessage("billing.android.error.inventy.query", result.toString());				
				return;
			}
			
			Logger.d(TAG,"Query inventory was successful.");
		
		    // Each owned catalogue item is provisioned on every query, so native code can receive
		    // the same purchase more than once, for example at startup and again on restore.
		    for (int i = 0; i < inAppsList.size(); i++) {
		    	InApp inApp = inAppsList.get(i);
		    	Logger.d(TAG,"Processing: " + inApp.getSkuMarket());
		    	Purchase purch = inventory.getPurchase(inApp.getSkuMarket());
		    	if (purch != null && verifyDeveloperPayload(purch)) {
		    		ProcessPurchase(purch);
		    	}		    	
	        }

	        Logger.d(TAG,"Initial inventory query finished;.");
	        
	        CheckPrices();
		}	
	};
	
	IabHelper.QueryInventoryFinishedListener mGotPricesListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if(mHelper == null)
				return;
			
			if (result.isFailure()) {
				Logger.e(TAG,"Can't get inventory for prices");
				return;
			} 
			if (inv == null)
				return;
			try {
				// Copies each returned price string onto the catalogue entry found by its SKU.
				for (Map.Entry<String, SkuDetails> entry : inv.mSkuMap.entrySet()) {
				    String value = entry.getValue().getPrice();
				    InApp inApp = InAppManager.getInAppBySku(entry.getValue().getSku());
				    
				    Logger.d(TAG,"key: " + inApp.getSkuMarket() + " value: " + value);
				    inApp.setPrice(value);
				}
				Logger.d(TAG,"mGotPricesListener query finished;.");
			} catch (Exception e) {
				Logger.e(TAG, e);
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
							= new IabHelper.OnIabPurchaseFinishedListener(){
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Logger.d(TAG,"Purchase finished: " + result + ", purchase: " + info);
			if(mHelper == null)
				return; 
			
			// A failure, including a user cancellation, still calls native code, passing the SKU,
			// or null when no purchase info came back.
			if(result.isFailure()){
				Logger.d(TAG, "Purchase failed or cancelled, let's make callback anyway, game logics rely on it");
				
				if (info == null)
					UserCancelledNative(null);
				else 
					UserCancelledNative(info.getSku());				
				return;
			}
			if(!verifyDeveloperPayload(info)){
				ShowMessage("billing.android.error.bad.payload", "");				
				return;
			}
			
			Logger.d(TAG,"Purchase successful.");
			
			ProcessPurchase(info);
        }
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = 
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d(TAG,"Consumption finished. Purchase: " + purchase + ", result: " + result);
			if(mHelper == null)
				return;
			
			if (result.isSuccess()) {
				Logger.d(TAG,"Consumption successful. Provisioning.");
				ProvideContent(purchase);
			} else {
				ShowMessage("billing.android.error.consume.fail", result.toString());
			}          
			Logger.d(TAG,"End consumption flow.");
		}
	};
}
