/*
 * Has no assertions, so a run fails only if a step throws. Unlike startGame, it builds
 * DemoActivity without waiting for Launcher's copy thread. It never calls Device.endGame, so the
 * game's threads and static state stay as they are when the run ends.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric: `mvn test -Dtest=StartApp`. It plays the device's part only:
 * mounted storage, each started activity created from its intent, the GL thread's renderer calls
 * and one touch. The app's log goes to stdout, the stand-in engine's lines to stderr.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Routes the app's Android log to the console for the run.
		ShadowLog.stream = System.out;
		Device.mountStorage();

		Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = Device.nextStarted(launcher);
		DemoActivity game = Robolectric.buildActivity(DemoActivity.class, next).setup().get();

		System.out.println("DemoActivity created with " + game.fileName);

		DemoGLSurfaceView view = (DemoGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// These are called in the order a GL thread would use: create, size, then one frame.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 480, 800);
		view.mRenderer.onDrawFrame(null);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
	}
}
