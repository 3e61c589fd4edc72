/*
 * Keeps a static activity and context for the game's online features: SetUiThreadActivity and
 * SetContext store them in static fields, and GetContext hands back the stored context.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class OnlineApi
{
	private static boolean initializedOpenFeint = true;
	private static Activity uiThreadActivity;
	private static Context ctx;

	
	public OnlineApi()
	{
	}
	
	public static void SubmitHighscoreToOF(int score, String leaderboardId)
	{}
	
	public static void SubmitAchievementToOF(String achievementId)
	{}

	public static void EnableOpenFeint()
	{}
	
	public static void checkOpenFeint() 
	{}
	
	public static void ShowOpenFeintDashboard(OpenFeintWindowId windowId)
	{}
	
	public static void SetUiThreadActivity(Activity activity)
	{
		uiThreadActivity = activity;
	}
	
	public static void SetContext(Context context)
	{
		ctx = context;
	}
	
	/**
	 * Logs an error and still returns null when SetContext was never called, so the caller
	 * receives no context.
	 */
	private static Context GetContext()
	{
		if (ctx == null)
		{
			Log.e("OpenFeint", "About to crash because no one cared to initialize OnlineApi's context");
		}
		return ctx;
	}
}
