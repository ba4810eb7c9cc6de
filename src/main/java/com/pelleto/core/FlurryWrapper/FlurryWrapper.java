/*
 * Forwards analytics calls to the Flurry SDK for one Activity and logs each call through Logger.
 * The constructor registers the native bridge, AnalyticsStartSession initialises the agent and
 * opens a session, and onStop closes it.
 */
package com.pelleto.core.FlurryWrapper;

import android.app.Activity;

import com.flurry.android.FlurryAgent;
import com.pelleto.core.Common.Logger;

import java.util.HashMap;
import java.util.Map;

public class FlurryWrapper {
	Activity mActivity;
	
	public FlurryWrapper(Activity activity) {
		InitJniBrige();
		mActivity = activity;
	}
	public native void InitJniBrige(); 
	
	public void AnalyticsStartSession(String flurryId) {
		Logger.d("AnalyticsStartSession wowow: " + flurryId);
		// The agent is initialised before the session is opened, and both use the Activity stored
		// by the constructor.
		FlurryAgent.init(mActivity, flurryId);
		Logger.d("AnalyticsStartSession wowow 2");
		FlurryAgent.onStartSession(mActivity, flurryId);
		Logger.d("AnalyticsStartSession2: " + flurryId);
	}
	
	public void onStart() {
		
	}
	public void onStop() {
		// Any exception from ending the session is swallowed, so onStop never throws.
		try {
			FlurryAgent.onEndSession(mActivity);
		} catch (Exception e) {
			
		}
		
		
	}
	public void AnalyticsSetAppVersion(String version) {
		Logger.d("AnalyticsSetAppVersion: " + version);
		FlurryAgent.setVersionName(version);
	}
	
	public void AnalyticsSetUserId(String userId) {
		Logger.d("AnalyticsSetUserId: " + userId);
		FlurryAgent.setUserId(userId);
	}
	
	public void AnalyticsEventSend(String event) {
		Logger.d("AnalyticsEventSend: " + event);
		FlurryAgent.logEvent(event);
	}

	public void AnalyticsEventSendWithParams(String event, Object params) {
		Logger.d("AnalyticsEventSendWithParams: " + event);
		// Only a HashMap is forwarded, and the cast is unchecked, so non-String keys or values
		// throw ClassCastException in the logging loop. Any other object is logged as an error and
		// the event is dropped.
		if (params instanceof HashMap<?,?>) {
			HashMap<String, String> paramsMap = (HashMap<String, String>) params;
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
			    String key = entry.getKey();
			    String value = entry.getValue();
			    Logger.d("key: " + key + " value: " + value);
			}
			FlurryAgent.logEvent(event, paramsMap);
		} else {
			Logger.e("params NOT instanceof HashMap!");
		}
	}
}
