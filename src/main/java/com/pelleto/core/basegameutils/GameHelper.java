/*
 * Manages a GoogleApiClient for sign-in, adding the Games API when CLIENT_GAMES is requested, and
 * turns its callbacks into GameHelperListener events. setup must run before onStart,
 * beginUserInitiatedSignIn or any other call that uses the client. A connection failure opens the
 * resolution screen only for a sign-in the user started, and that screen's result must be
 * forwarded to onActivityResult, which reconnects on success. mUserInitiatedSignIn is reset
 * whenever a sign-in ends in success, failure or cancellation.
 */
package com.pelleto.core.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.pelleto.core.Common.Logger;

public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public static final int CLIENT_GAMES = 0x01;
	// request code of the sign-in resolution; its result comes back through onActivityResult
	static final int RC_RESOLVE = 9001;
	
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
		void onSignInCancelled();
	}
	
	private final String TAG = "GameHelper";
	private Activity mActivity;
	private int mRequestedClients;
	private GoogleApiClient mGoogleApiClient;
	private GameHelperListener mListener;
	private boolean mDebugLog = false;
	/**
	 * When true, onStart connects silently. A failure then reports onSignInFailed without showing
	 * any screen, because mUserInitiatedSignIn is false.
	 */
	private boolean mConnectOnStart = true;
	private boolean mUserInitiatedSignIn = false;
	
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}
	
	public void setup(GameHelperListener listener) {
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		if ((mRequestedClients & CLIENT_GAMES) != 0)
			builder.addApi(Games.API);
		mGoogleApiClient = builder.build();
	}
	
	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}
	
	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}
	
	public void onStart(Activity activity) {
		// Refreshed so that a later resolution screen is started from the current activity.
		mActivity = activity;
		debugLog("onStart, connect on start: " + mConnectOnStart);
		if (mConnectOnStart)
			mGoogleApiClient.connect();
	}
	
	public void onStop() {
		debugLog("onStop");
		disconnect();
	}
	
	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mUserInitiatedSignIn = true;
		mGoogleApiClient.connect();
	}
	
	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}
	
	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}
	
	public void disconnect() {
		if (isSignedIn())
			mGoogleApiClient.disconnect();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("onConnected");
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		debugLog("onConnectionFailed, has resolution: " + result.hasResolution());
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				// The listener gets nothing until the screen's result comes back with RC_RESOLVE
				// through onActivityResult.
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				Logger.e(TAG, e);
			}
		}
		mUserInitiatedSignIn = false;
		mListener.onSignInFailed();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult, result: " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
			return;
		}
		mUserInitiatedSignIn = false;
		// Any code other than OK or CANCELED, such as RESULT_FIRST_USER, counts as a failure.
		if (resultCode == Activity.RESULT_CANCELED)
			mListener.onSignInCancelled();
		else
			mListener.onSignInFailed();
	}
	
	private void debugLog(String message) {
		if (mDebugLog)
			Logger.d(TAG, message);
	}
}
