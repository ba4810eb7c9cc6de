// Plain stand-in for the Flurry analytics agent: it keeps the key, the session, the version,
// the user id and the events and writes each to the Android log; nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static String apiKey;
	public static boolean sessionOpen;
	public static String versionName;
	public static String userId;
	public static final List<String> events = new ArrayList<String>();

	public static void init(Context context, String key) {
		apiKey = key;
		Log.d("Flurry", "init " + key);
	}

	public static void onStartSession(Context context, String key) {
		sessionOpen = true;
		Log.d("Flurry", "session start " + key);
	}

	public static void onEndSession(Context context) {
		sessionOpen = false;
		Log.d("Flurry", "session end");
	}

	public static void setVersionName(String version) {
		versionName = version;
		Log.d("Flurry", "version " + version);
	}

	public static void setUserId(String id) {
		userId = id;
		Log.d("Flurry", "user " + id);
	}

	public static void logEvent(String event) {
		events.add(event);
		Log.d("Flurry", "event " + event);
	}

	public static void logEvent(String event, Map<String, String> params) {
		logEvent(event + " " + params);
	}
}
