/*
 * Static gate around Android logging: every method forwards to Log only while the shared flag is
 * on, using the fixed tag or one given by the caller.
 */
package com.pelleto.core.Common;

import android.util.Log;

public class Logger 
{
	final static String TAG = "dungeons"; 
	/**
	 * Starts false, so nothing is logged until setLogEnabled(true) is called; the flag is shared
	 * by all callers.
	 */
	static boolean m_logEnabled = false;
	
	public static void setLogEnabled(boolean enabled)
	{
		Logger.m_logEnabled = enabled;
	}
	
	public static void d(String message)
	{
		if (m_logEnabled)
		{
			Log.d(TAG, message);
		}
	}
	
	public static void e(String message)
	{
		if (m_logEnabled)
		{
			Log.e(TAG, message);
		}
	}
	
	public static void e(String tag, String message)
	{
		if (m_logEnabled)
		{
			Log.e(tag, message);
		}
	}
	
	/**
	 * A null exception message is printed as the text null before the stack trace.
	 */
	public static void e(Exception e)
	{
		if (m_logEnabled)
		{
			Log.e(TAG, e.getMessage() + " " + Log.getStackTraceString(e));
		}
	}
	
	public static void e(String tag, Exception e)
	{
		if (m_logEnabled)
		{
			Log.e(tag, e.getMessage() + " " + Log.getStackTraceString(e));
		}
	}
	
	public static void w(String tag, String message)
	{
		if (m_logEnabled)
		{
			Log.w(tag, message);
		}
	}
	
	public static void d(String tag, String message)
	{
		if (m_logEnabled)
		{
			Log.d(tag, message);
		}
	}
}
