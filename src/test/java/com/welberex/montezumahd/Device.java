/*
 * Does for the tests what the device and the process would. It mounts external storage, creates
 * activities from the intents others start, and registers media files with Robolectric's
 * MediaPlayer. It also resets the static state a process exit would clear. startGame runs Launcher
 * until its copy thread ends and builds DemoActivity from its intent. Every test that starts the
 * game must end it, because AudioSystem and MusicChanger keep static state between tests.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.welberex.audio.AudioSystem;
import com.welberex.audio.MusicChanger;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part in the tests: mounted storage, creating the activity that another one
 * started, the media files' info, and the process exit that ends the game; it also reads the
 * stand-in engine's log.
 */
public class Device
{
	/** Mounts the storage and returns the data folder that Launcher fills. */
	public static String mountStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path ends with a slash, so callers append sub-paths such as audio/sound/ directly.
		return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welberex.montezumahd/";
	}

	/** Waits up to 15 s for condition. */
	public static void await(BooleanSupplier condition) throws InterruptedException
	{
		// 750 tries of 20 ms make the 15 s bound, and the final check fails the test if the
		// condition is still false.
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	/** The next intent that activity started, from any thread. */
	public static Intent nextStarted(Activity activity) throws InterruptedException
	{
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first one found is kept in
		// next[0] rather than asked for again.
		await(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launcher's copy thread, null once it has ended. */
	public static Thread launcherThread()
	{
		// The field is static, so it is read with a null target.
		return (Thread) read(Launcher.class, "runner", null);
	}

	/** The first run through Launcher, then the game screen created from its intent. */
	public static ActivityController<DemoActivity> startGame() throws Exception
	{
		mountStorage();
		Intent intent = nextStarted(Robolectric.buildActivity(Launcher.class).setup().get());
		// This waits for the copy thread to finish, so the data folder is complete before the game
		// screen starts.
		await(() -> launcherThread() == null);
		return Robolectric.buildActivity(DemoActivity.class, intent).setup();
	}

	/** Lets MediaPlayer open path, a one-second file. */
	public static void media(String path)
	{
		// MediaInfo takes a 1000 ms duration and a zero preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	public static MediaPlayer musicPlayer()
	{
		return (MediaPlayer) read(MusicChanger.class, "mp", MusicChanger.getInstance());
	}

	/**
	 * What DemoActivity.onDestroy and its process exit leave for the next game: no game view, no
	 * music, no sound thread, players or events.
	 */
	public static void endGame() throws Exception
	{
		Field view = DemoActivity.class.getDeclaredField("mGLView");
		view.setAccessible(true);
		view.set(null, null);
		MusicChanger.getInstance().closePlayer();
		// The audio thread is found among all live threads. It is joined before its collections
		// are emptied, so it cannot touch them afterwards.
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			if (thread instanceof AudioSystem)
			{
				((AudioSystem) thread).shutdown();
				thread.join(5000);
			}
		}
		for (String name : new String[] { "mIdToPlayerMap", "mPlayerToIDMap", "mFades", "mEvents" })
		{
			Object value = read(AudioSystem.class, name, null);
			if (value instanceof Map)
				((Map<?, ?>) value).clear();
			else
				((Collection<?>) value).clear();
		}
	}

	/** The stand-in engine's lines since the last call. */
	public static List<String> engineLog() throws Exception
	{
		// A missing log file means nothing has been logged yet.
		Path log = Paths.get(System.getenv("GAMESOURCE_LOG"));
		if (!Files.exists(log))
			return new ArrayList<String>();
		List<String> lines = Files.readAllLines(log);
		Files.write(log, new byte[0]);
		return lines;
	}

	/** A private field's value: what the app keeps to itself. */
	public static Object read(Class<?> owner, String name, Object target)
	{
		try
		{
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			// A missing field fails the test as an assertion, not as a checked exception.
			throw new AssertionError(e);
		}
	}
}
