/*
 * On construction, calls the native InitJniBrige, which needs the native library loaded first,
 * then keeps the activity.
 */
package com.pelleto.core.LocalNotificationsManager;

import android.app.Activity;

public class LocalNotificationsManager {
	Activity mActivity;
	
	public LocalNotificationsManager(Activity activity) {
		InitJniBrige();
		mActivity = activity;
	}
	public native void InitJniBrige(); 
}
