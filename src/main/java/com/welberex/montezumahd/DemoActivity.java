/*
 * Game activity that starts the sound worker on the folder the launcher passes, creates the
 * background music player and shows a GL view driven by native code. Pause and resume are
 * forwarded once per change to the view, the native game, every sound through the suspend and wake
 * commands, and the music. Destroying the activity ends native work, closes the music and exits
 * the process.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.welberex.audio.AudioSystem;
import com.welberex.audio.MusicChanger;
import com.welberex.common.GameEditBox;

public class DemoActivity extends Activity
{
	/**
	 * Static, so a later onCreate reuses an existing view until onDestroy clears it.
	 */
	private static GLSurfaceView mGLView;
	/**
	 * Keeps a repeated onPause or onResume from sending its native and audio commands twice.
	 */
	private boolean paused = false;

	private AudioSystem audioSystemInstance;
	
	private AudioSystem getAudioSystem()
	{
		if (audioSystemInstance == null)
		{
			audioSystemInstance = new AudioSystem(this);
		}
		
		return audioSystemInstance;
	}
	public String fileName;
	
	private static DemoActivity instance;

	public static String keyFlurry = "YOUR_FLURRY_API_KEY";
	public static final String FILE_NAME_KEY = "FILE_NAME";
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		Log.w(getClass().getSimpleName(), "On create");
		instance = this;
		GameEditBox.setContext(this);
		OnlineApi.SetUiThreadActivity(this);

		Bundle extras = getIntent().getExtras();
		// FILE_NAME_KEY must be set. Launcher passes the data folder ending in '/'. Cutting at the
		// last '/' drops that slash, so ".../com.welberex.montezumahd/" becomes
		// ".../com.welberex.montezumahd/audio/sound/".
		fileName = extras.getString(FILE_NAME_KEY);

		String dataFolderPath = fileName.substring(0, fileName.lastIndexOf('/'));
		String sndFolder = dataFolderPath + "/audio/sound/";

		getAudioSystem().init(sndFolder);
		Log.v("montezuma", "on create");
		MusicChanger.context = this;
		// The constructor registers itself as MusicChanger's static instance, which onPause,
		// onResume and onDestroy then use.
		new MusicChanger();
		if (mGLView == null)
		{
			mGLView = new DemoGLSurfaceView(this);
			mGLView.setKeepScreenOn(true);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(mGLView);
		SetRequestedOrientation();
	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onDestroy()
	{
		super.onDestroy();
		Log.w(getClass().getSimpleName(), "On destroy");
		mGLView = null;
		nativeDone();
		MusicChanger.getInstance().closePlayer();
		instance = null;
		GameEditBox.setContext(null);
		// Ends the whole process after native cleanup, so static state such as the sound maps does
		// not carry into a later launch.
		System.exit( 0 );
	}

	protected void onPause()
	{
		super.onPause();

		Log.v("montezuma", "on pause");
		if (!paused)
		{
			paused = true;
			mGLView.onPause();
			nativePause();
			// Command 5 is suspend, which pauses every live sound; the id is ignored.
			AudioSystem.postCommandEvent(5, -1);
			if (MusicChanger.getInstance() != null)
				MusicChanger.getInstance().pause();
		}
	}

	protected void onResume()
	{
		super.onResume();

		Log.v("montezuma", "on resume");
		if (paused)
		{
			paused = false;
			mGLView.onResume();
			nativeResume();
			// Command 6 is wake, which calls start() on every live player.
			AudioSystem.postCommandEvent(6, -1);
			if (MusicChanger.getInstance() != null)
				MusicChanger.getInstance().resume();
		}
	}

	private static native void nativeResume();
	private static native void nativePause();
	private static native void nativeDone();
	
	/**
	 * Returns the current activity, or null before onCreate and after onDestroy.
	 */
	public static Context getContext()
	{
		return instance;
	}

	static {
		// Loads the native library before any native method of this class can run.
		System.loadLibrary("gamesource");
	}

	public static void Subscribe()
	{
	}

	public static void Rating()
	{
		FlurryAgentWrapper.logEvent(FlurryAgentWrapper.EVENT_BUTTON_RATING);
	}
	
	/**
	 * Any exception, such as no app able to handle the store link, is ignored.
	 */
	public static void MoreGames()
	{
		try
		{
			if( instance != null )
			{
				FlurryAgentWrapper.logEvent( FlurryAgentWrapper.EVENT_BUTTON_MOREGAMES );
				Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=example-publisher" ) );
				instance.startActivity( intent );
			}
		}
		catch( Exception e )
		{
		}
	}
	
	private void SetRequestedOrientation()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
		{
			// SCREEN_ORIENTATION_SENSOR_PORTRAIT exists from API level 9.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		}	
	}
}
