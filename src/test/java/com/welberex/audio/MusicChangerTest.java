/*
 * Checks MusicChanger, the single music player the engine drives by track name. Each test starts
 * the game and registers theme.ogg and boss.ogg as one-second files. It then inspects the current
 * player, read from MusicChanger's private field mp.
 */
package com.welberex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.welberex.montezumahd.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The engine's music calls on the MusicChanger that DemoActivity creates. */
@RunWith(RobolectricTestRunner.class)
public class MusicChangerTest
{
	private String musicFolder;
	private MusicChanger music;

	@Before
	public void startGame() throws Exception
	{
		Device.startGame();
		musicFolder = Device.mountStorage() + "audio/music/";
		Device.media(musicFolder + "theme.ogg");
		Device.media(musicFolder + "boss.ogg");
		music = MusicChanger.getInstance();
	}

	@After
	public void endGame() throws Exception
	{
		Device.endGame();
	}

	@Test
	public void oneLoopingTrackAtATime()
	{
		music.playMusic("theme");
		MediaPlayer theme = Device.musicPlayer();
		assertEquals(DataSource.toDataSource(musicFolder + "theme.ogg"), shadowOf(theme).getDataSource());
		assertTrue(theme.isPlaying());
		assertTrue(theme.isLooping());

		music.playMusic("boss");
		// The old player is released, reaching END, before the new track plays, so each track gets
		// a fresh player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
		assertTrue(Device.musicPlayer().isPlaying());
	}

	@Test
	public void theVolumeAppliesNowAndToTheNextTrack()
	{
		// A volume set before any track exists is kept and applied when playMusic creates the
		// player.
		music.setVolume(0.3f);
		music.playMusic("theme");
		assertEquals(0.3f, shadowOf(Device.musicPlayer()).getLeftVolume(), 0.0f);
		// The change reaches the live player at once, and the next track keeps 0.6 instead of
		// falling back.
		music.setVolume(0.6f);
		assertEquals(0.6f, shadowOf(Device.musicPlayer()).getLeftVolume(), 0.0f);
		music.playMusic("boss");
		assertEquals(0.6f, shadowOf(Device.musicPlayer()).getLeftVolume(), 0.0f);
	}

	@Test
	public void pauseResumeAndClose()
	{
		music.playMusic("theme");
		MediaPlayer theme = Device.musicPlayer();
		music.pause();
		assertFalse(theme.isPlaying());
		music.resume();
		assertTrue(theme.isPlaying());

		music.closePlayer();
		assertNull(Device.musicPlayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(theme).getState());
		// With mp null after closePlayer, pause and resume must do nothing rather than throw.
		music.pause();
		music.resume();
	}
}
