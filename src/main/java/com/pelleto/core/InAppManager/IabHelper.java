/*
 * Wraps the Play Store in-app billing service, API version 3, for one-off items. startSetup binds
 * to the store's billing service and sets mSetupDone only once the service has connected and
 * reports billing support; the other operations depend on that flag. launchPurchaseFlow starts the
 * store's buy screen, and its outcome arrives later through handleActivityResult, which matches
 * the saved request code, checks the response and the signature, and hands a Purchase to the
 * stored listener. queryInventoryAsync runs queryInventory on a worker thread, with
 * mAsyncOperation allowing one query at a time, and posts the Inventory back on the main thread.
 */
package com.pelleto.core.InAppManager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.pelleto.core.Common.Logger;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers must wait for startSetup's listener to report success before calling launchPurchaseFlow
 * or queryInventoryAsync, because both check mSetupDone and throw IllegalStateException if it is
 * not set.
 */
public class IabHelper {
	// Play Store billing API 3: response codes and bundle keys
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// this helper's own error codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	
	/**
	 * Every service call in this class passes this type, so subscriptions are never bought or
	 * listed.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	/**
	 * Thrown by queryInventoryAsync and dispose when mAsyncOperation shows that an inventory query
	 * is still running.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}
	
	private final String TAG = "IabHelper";
	/**
	 * Set only after the service connected and reported billing v3 support, and cleared by
	 * dispose; checkSetupDone guards on it.
	 */
	boolean mSetupDone = false;
	private boolean mDebugLog = false;
	/**
	 * Name of the running background operation, or null when idle. Every read and write happens
	 * inside a block synchronized on this helper, so the check-and-set in queryInventoryAsync
	 * cannot interleave with the worker clearing it.
	 */
	private String mAsyncOperation = null;
	private Context mContext;
	private String mSignatureBase64;
	/**
	 * Binder proxy that is null until the connection is made, and again after disconnection or
	 * dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * The request code and listener of the one pending purchase. handleActivityResult uses them to
	 * claim its result. A second launch before that result arrives overwrites both.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	
	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context is used for binding and for package-name lookups, so the helper
		// keeps no reference to the context that was passed in.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}
	
	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}
	
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Each failure path below reports to the listener and returns before mSetupDone is set, so
		// the helper stays unusable after a failed setup.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// Asks whether API version 3 supports one-off items for this package; any
					// non-zero code goes to the listener unchanged.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
						return;
					}
				} catch (Exception e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
					return;
				}
				// set before the listener runs: InAppManager reads it there
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};
		
		// Setting the package aims the bind at the store app. A false return from bindService
		// means nothing was bound, so setup fails at once instead of waiting for a callback.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	public void dispose() throws IabAsyncInProgressException {
		// Refuses to tear down while an inventory query is running, because that query still calls
		// mService on its own thread.
		synchronized (this) {
			if (mAsyncOperation != null)
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
		}
		logDebug("Disposing.");
		// From here on, checkSetupDone fails for every operation until startSetup succeeds again.
		mSetupDone = false;
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}
	
	/**
	 * The listener hears back either at once, on a service error or a failure to start the screen,
	 * or later through handleActivityResult. extraData is passed to the service as the developer
	 * payload, which Purchase later reads back.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		try {
			logDebug("Constructing buy intent for " + sku);
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Saved only after a successful buy-intent response, so a failed request leaves no
			// pending purchase for handleActivityResult to match.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The screen's result comes back to act's onActivityResult with this requestCode, and
			// the activity must forward it to handleActivityResult. The three zeros add no intent
			// flags.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Logger.e(TAG, e);
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		}
	}
	
	/**
	 * Returns false, and leaves the listener in place, when no purchase is pending or the code is
	 * not the saved one. Otherwise it claims the result, makes exactly one listener call and
	 * returns true. Example: RESULT_OK with RESPONSE_CODE 0 and a signature that checks out gives
	 * success and a parsed Purchase; the same data with a bad signature gives -1003 and null.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so a listener that starts another purchase is not wiped out
		// afterwards.
		mPurchaseListener = null;
		
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		// Any result code other than OK or CANCELED, or OK with no data, cannot be interpreted.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, which leaves the decision to the signature
		// check below.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		if (responseCode != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// verifyPurchase also returns false when either extra is absent.
		if (!verifyPurchase(purchaseData, dataSignature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
			return true;
		}
		// Purchase's constructor throws JSONException on data that is not valid JSON; that case is
		// reported as IABHELPER_BAD_RESPONSE.
		try {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, dataSignature));
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}
	
	/**
	 * Lists owned items only; no SKU details are fetched.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}
	
	// Subscriptions are not sold, so subsSkus is not queried.
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> itemSkus, List<String> subsSkus,
			final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		checkSetupDone("queryInventory");
		synchronized (this) {
			if (mAsyncOperation != null)
				throw new IabAsyncInProgressException("Can't start refresh inventory because " + mAsyncOperation + " is in progress.");
			// Marks the helper busy until the worker finishes. The mark is released before the
			// listener is posted, so the listener may start another query.
			mAsyncOperation = "refresh inventory";
		}
		// Posting through the main looper runs the listener on the UI thread, whichever thread
		// called this method.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				// The listener receives this Inventory in every case, possibly partly filled when
				// a later step failed.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(inv, querySkuDetails, itemSkus);
				} catch (Exception e) {
					Logger.e(TAG, e);
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory.");
				}
				synchronized (IabHelper.this) {
					mAsyncOperation = null;
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inv);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Blocking; it runs on the worker thread. It pages through owned items with the continuation
	 * token, then optionally fetches details for itemSkus, and the first non-OK store response
	 * ends it. Example: if the first page returns a token and the second returns none,
	 * getPurchases runs twice, the second time with that token.
	 */
	private IabResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> itemSkus) throws Exception {
		String continueToken = null;
		do {
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The two lists are parallel: entry i of the signature list signs entry i of the data
			// list. A purchase that fails verification is skipped rather than treated as an error.
			for (int i = 0; i < purchaseDataList.size(); i++) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					Purchase purchase = new Purchase(purchaseDataList.get(i), signatureList.get(i));
					// Keyed by SKU, so a later entry for the same SKU replaces an earlier one.
					inv.mPurchaseMap.put(purchase.getSku(), purchase);
				} else {
					Logger.w(TAG, "Purchase signature verification FAILED. Not adding item.");
				}
			}
			// A null or empty token means the last page has been read.
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (continueToken != null && !continueToken.isEmpty());
		
		// Skipped when details were not asked for or no SKUs were given, which leaves mSkuMap
		// empty.
		if (querySkuDetails && itemSkus != null && !itemSkus.isEmpty()) {
			Bundle querySkus = new Bundle();
			// Copied into an ArrayList because the Bundle stores string lists only in that type.
			querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, new ArrayList<String>(itemSkus));
			Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
			int response = skuDetails.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			for (String json : skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST)) {
				SkuDetails details = new SkuDetails(json);
				inv.mSkuMap.put(details.getSku(), details);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}
	
	// A purchase is accepted only when the store signed it with the key given to the constructor.
	private boolean verifyPurchase(String signedData, String signature) {
		// Missing data or a missing signature fails without the key ever being decoded.
		if (signedData == null || signature == null)
			return false;
		try {
			// The key is decoded and rebuilt on every call. Bad Base64, a key that won't parse, or
			// any other exception is logged and counted as a failed verification.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			// The signature covers the exact UTF-8 bytes of the JSON string as received, so that
			// string must not be reformatted before it is checked.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Logger.e(TAG, e);
			return false;
		}
	}
	
	/**
	 * Throws instead of reporting through a listener, so any call made before setup has finished
	 * fails at the caller.
	 */
	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}
	
	private void logDebug(String msg) {
		if (mDebugLog)
			Logger.d(TAG, msg);
	}
}
