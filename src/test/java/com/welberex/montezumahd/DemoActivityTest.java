/*
 * Checks the game screen that Launcher's intent creates. It covers the data folder and
 * orientation, the renderer's native calls, how pause and resume reach the engine, sounds and
 * music, which keys and touches go to the engine, and the store links. The view under test is the
 * content root's first child. Renderer callbacks are invoked by hand, in GL order.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welberex.audio.AudioSystem;
import com.welberex.audio.MusicChanger;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest
{
	private ActivityController<DemoActivity> controller;
	private DemoActivity game;
	private DemoGLSurfaceView view;

	@Before
	public void startGame() throws Exception
	{
		controller = Device.startGame();
		game = controller.get();
		view = (DemoGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void endGame() throws Exception
	{
		Device.endGame();
	}

	@Test
	public void theGameScreenHostsTheEngineOnTheDataFolder() throws Exception
	{
		String dataFolder = Device.mountStorage();
		Device.media(dataFolder + "audio/sound/click.wav");
		int id = AudioSystem.postPlayEvent(1, "click");

		// A looping sound reaching state 2 shows that the game screen started the audio thread on
		// the data folder.
		Device.await(() -> AudioSystem.getSoundState(id) == 2);
		assertEquals(dataFolder, game.fileName);
		assertEquals(7, game.getRequestedOrientation());
		assertTrue(MusicChanger.getInstance() != null);
		// This drains the start-up lines, so the assertion below sees only the three renderer
		// calls, in order.
		Device.engineLog();
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 480, 800);
		view.mRenderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeInit(" + dataFolder + ")", "nativeResize(480, 800)", "nativeRender()"),
				Device.engineLog());
	}

	@Test
	public void pauseAndResumeReachTheEngineTheSoundsAndTheMusic() throws Exception
	{
		String dataFolder = Device.mountStorage();
		Device.media(dataFolder + "audio/sound/click.wav");
		Device.media(dataFolder + "audio/music/theme.ogg");
		int id = AudioSystem.postPlayEvent(1, "click");
		MusicChanger.getInstance().playMusic("theme");
		Device.await(() -> AudioSystem.getSoundState(id) == 2);
		// setup() resumed the game without a pause: nothing to undo.
		assertEquals(Collections.emptyList(), Device.engineLog());

		// One pause must reach the engine, the sound and the music. Sound state is awaited because
		// the audio thread acts later, while the music and log checks follow at once.
		controller.pause();
		Device.await(() -> AudioSystem.getSoundState(id) == 0);
		assertFalse(Device.musicPlayer().isPlaying());
		assertEquals(Arrays.asList("nativePause()"), Device.engineLog());

		controller.resume();
		Device.await(() -> AudioSystem.getSoundState(id) == 2);
		assertTrue(Device.musicPlayer().isPlaying());
		assertEquals(Arrays.asList("nativeResume()"), Device.engineLog());
	}

	@Test
	public void keysAndTouchesGoToTheEngineButHomeBackAndVolume() throws Exception
	{
		Device.engineLog();
		// HOME is consumed, and BACK and volume return false so the system handles them. None of
		// the three reaches the engine log.
		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(view.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(Collections.emptyList(), Device.engineLog());

		assertTrue(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(view.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		long now = SystemClock.uptimeMillis();
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		// In the key lines, 0 and 1 are ACTION_DOWN and ACTION_UP and 29 is KEYCODE_A. The touch
		// line carries the down action and its coordinates.
		assertEquals(Arrays.asList("nativeOnKeyEvent(0, 29, 97)", "nativeOnKeyEvent(1, 29, 97)",
				"nativeOnTouchEvent(0, 10.0, 20.0)"), Device.engineLog());
	}

	@Test
	public void moreGamesOpensTheMarketSearchAndRatingOpensNothing()
	{
		// Rating must start nothing, so the next started intent can only come from MoreGames.
		DemoActivity.Rating();
		assertNull(shadowOf(game).getNextStartedActivity());

		DemoActivity.MoreGames();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=example-publisher", market.getDataString());
	}
}
