// Plain stand-in for the Crashlytics crash reporter: it keeps the log lines and keys a crash
// report would carry and writes each to the Android log; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {
	private static final Crashlytics sInstance = new Crashlytics();

	public final Core core = new Core();

	public static Crashlytics getInstance() {
		return sInstance;
	}

	public static class Core {
		public final List<String> logs = new ArrayList<String>();
		public final Map<String, String> keys = new HashMap<String, String>();

		public void log(String message) {
			logs.add(message);
			Log.d("Crashlytics", message);
		}

		public void setInt(String key, int value) {
			setString(key, String.valueOf(value));
		}

		public void setString(String key, String value) {
			keys.put(key, value);
			Log.d("Crashlytics", key + "=" + value);
		}
	}
}
