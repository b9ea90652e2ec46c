/*
 * Stand-in for an outside analytics SDK that can't be had here. It sends nothing anywhere: it only
 * lets the app's calls run, and remembers the last start for whoever looks.
 */
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
	public static String lastId;

	public static void startStatistic(Context context, String id, String channel) {
		lastId = id;
	}
}
