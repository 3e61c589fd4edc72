/*
 * Event-name constants plus a static key holder. The session methods and logEvent have empty
 * bodies, so calls such as DemoActivity.Rating record nothing. Only setKey and getKey keep state.
 */
package com.welberex.montezumahd;

import android.content.Context;
import android.util.Log;

public class FlurryAgentWrapper {
	/*
	 * Event constants
	 */
	public static final String EVENT_BUTTON_RATING = "ButtonRating";
	public static final String EVENT_BUTTON_MOREGAMES = "ButtonMoreGames";
	public static final String EVENT_BUTTON_NEWSLETTER = "ButtonNewsletter";
	public static final String EVENT_RATEMENU_RATEIT = "RateMenuRateIt";
	public static final String EVENT_RATEMENU_LATER = "RateMenuLater";
	public static final String EVENT_RATEMENU_NO = "RateMenuNo";
	public static final String EVENT_PURCHASESCREEN_PURCHASE = "PurchaseScreenPurchase";
	public static final String EVENT_PURCHASESCREEN_SUCCESS = "PurchaseScreenSuccess";
	public static final String EVENT_PURCHASESCREEN_CLOSE = "PurchaseScreenClose";
	
	private static final String  TAG = "FlurryAgentWrapper";
	/**
	 * Null until setKey is called.
	 */
	private static String key = null;

	public static void onStartSession(Context argContext) {}
	public static void onStartSession(Context argContext, String argKey) {}
	public static void onEndSession(Context argContext) {}
	
	
	public static void setKey(String argKey) {
		// The log line masks the key instead of printing it.
		Log.v(TAG, "setKey( *** )");
		key = argKey;
	}
	
	public static String getKey() {
		return key;
	}

	public static void logEvent(String argEventID) {}
}
