/*
 * Wraps the five android.util.Log levels so a message is written only while the shared Debug flag
 * is true and the message is neither null nor empty; the tag passes through unchanged.
 */
package com.mobile.pro.prokf.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	/**
	 * Public and mutable: setting it false anywhere silences every method of this class for all
	 * callers.
	 */
	public static boolean Debug = true;

	public static void e(String tag, String message) {
		if (Debug)
		{
		    if(!TextUtils.isEmpty(message))
            {
                Log.e(tag, message);
            }
		}
	}

	public static void d(String tag, String message) {
		if (Debug)
        {
            if(!TextUtils.isEmpty(message))
            {
                Log.d(tag, message);
            }
		}
	}
	public static void w(String tag, String message) {
		if (Debug)
        {
            if(!TextUtils.isEmpty(message))
            {
                Log.w(tag, message);
            }
		}
	}
	public static void i(String tag, String message) {
		if (Debug)
        {

            if(!TextUtils.isEmpty(message))
            {
                Log.i(tag, message);
            }
        }

	}

	public static void v(String tag, String message) {
        if (Debug)
        {
                if(!TextUtils.isEmpty(message))
                {
                    Log.v(tag, message);
                }
        }
	}
}
