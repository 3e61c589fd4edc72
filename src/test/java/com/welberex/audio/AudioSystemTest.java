/*
 * Exercises AudioSystem's static calls against Robolectric's MediaPlayer. Each test starts the
 * game, registers click.wav as a one-second file, posts play and command events, then waits for
 * the audio thread to act. It reads the results through getSoundState and the private id-to-player
 * map. Teardown restores the volume and empties every static AudioSystem collection, so no
 * players, fades or ids leak into the next test.
 */
package com.welberex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.welberex.montezumahd.Device;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's sound calls, on the thread that DemoActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest
{
	private String soundFolder;

	@Before
	public void startGame() throws Exception
	{
		Device.startGame();
		soundFolder = Device.mountStorage() + "audio/sound/";
		Device.media(soundFolder + "click.wav");
		Device.engineLog();
	}

	@After
	public void endGame() throws Exception
	{
		AudioSystem.setVolume(1.0f);
		Device.endGame();
	}

	private static int play(int type) throws Exception
	{
		int id = AudioSystem.postPlayEvent(type, "click");
		// postPlayEvent returns before the audio thread has opened the player, so callers wait for
		// state 2, the value a playing sound reports here.
		Device.await(() -> AudioSystem.getSoundState(id) == 2);
		return id;
	}

	@SuppressWarnings("unchecked")
	private static MediaPlayer player(int id)
	{
		return ((Map<Integer, MediaPlayer>) Device.read(AudioSystem.class, "mIdToPlayerMap", null)).get(id);
	}

	@Test
	public void aSoundPlaysOnceAndTellsTheEngineALoopPlaysOn() throws Exception
	{
		int once = play(0);
		int loop = play(1);
		assertFalse(player(once).isLooping());
		assertTrue(player(loop).isLooping());

		// Advancing the main looper 2.5 s passes the end of the one-second file, so the one-shot
		// player completes and is reported to the engine, while the loop keeps playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(0, AudioSystem.getSoundState(once));
		assertNull(player(once));
		assertEquals(2, AudioSystem.getSoundState(loop));
		assertEquals(Arrays.asList("soundCompleted(" + once + ")"), Device.engineLog());
	}

	@Test
	public void eightPlayersAtMostAndStopFreesOneAtOnce() throws Exception
	{
		int first = play(1);
		MediaPlayer firstPlayer = player(first);
		for (int i = 1; i < 8; i++)
			play(1);
		assertEquals(-1, AudioSystem.postPlayEvent(0, "click"));

		// The 0.2 s fade would end within the 400 ms sleep below and report completion. The empty
		// log shows the stop cancelled the fade and told the engine nothing, and the later play
		// succeeds only because one of the eight slots was freed.
		AudioSystem.fadeSound(first, 0.2f);
		AudioSystem.postCommandEvent(2, first);
		Device.await(() -> shadowOf(firstPlayer).getState() == ShadowMediaPlayer.State.END);
		assertNull(player(first));
		assertEquals(0, AudioSystem.getSoundState(first));
		play(0);
		Thread.sleep(400);
		assertEquals(Collections.emptyList(), Device.engineLog());
	}

	@Test
	public void pauseActsOnOneSoundSuspendOnAll() throws Exception
	{
		int one = play(1);
		int other = play(1);

		AudioSystem.postCommandEvent(3, one);
		Device.await(() -> AudioSystem.getSoundState(one) == 0);
		assertEquals(2, AudioSystem.getSoundState(other));
		AudioSystem.postCommandEvent(4, one);
		Device.await(() -> AudioSystem.getSoundState(one) == 2);

		// Suspend and wake act on every player, so the id is -1.
		AudioSystem.postCommandEvent(5, -1);
		Device.await(() -> AudioSystem.getSoundState(one) == 0 && AudioSystem.getSoundState(other) == 0);
		AudioSystem.postCommandEvent(6, -1);
		Device.await(() -> AudioSystem.getSoundState(one) == 2 && AudioSystem.getSoundState(other) == 2);
	}

	@Test
	public void aFadeLowersTheVolumeThenEndsTheSound() throws Exception
	{
		int id = play(1);
		MediaPlayer faded = player(id);

		AudioSystem.fadeSound(id, 1.0f);
		// This waits for the first volume step. While the fade runs the state still reads 2, and
		// only its end releases the player and reports completion as a natural finish would.
		Device.await(() -> shadowOf(faded).getLeftVolume() < 1.0f);
		assertEquals(2, AudioSystem.getSoundState(id));
		Device.await(() -> shadowOf(faded).getState() == ShadowMediaPlayer.State.END);
		assertNull(player(id));
		assertEquals(Arrays.asList("soundCompleted(" + id + ")"), Device.engineLog());
	}

	@Test
	public void theVolumeReachesEveryPlayerAndTheNext() throws Exception
	{
		int playing = play(1);
		AudioSystem.setVolume(0.5f);
		// The check follows setVolume with no wait, so the new volume reaches existing players
		// before setVolume returns, and a newly played sound starts at that level too.
		assertEquals(0.5f, shadowOf(player(playing)).getLeftVolume(), 0.0f);
		assertEquals(0.5f, shadowOf(player(play(0))).getLeftVolume(), 0.0f);
	}

	@Test
	public void aMissingFileOrAnUnknownIdLeavesTheThreadRunning() throws Exception
	{
		ShadowMediaPlayer.addException(DataSource.toDataSource(soundFolder + "missing.wav"), new IOException());
		int missing = AudioSystem.postPlayEvent(0, "missing");
		AudioSystem.postCommandEvent(2, 999);
		AudioSystem.postCommandEvent(3, 999);
		AudioSystem.postCommandEvent(4, 999);

		// A later sound still reaching state 2 shows the thread survived both the failed file and
		// the unknown ids, and the failed play reads 0.
		play(0);
		assertEquals(0, AudioSystem.getSoundState(missing));
	}
}
