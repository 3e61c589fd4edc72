package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	private String dataFolder;

	@Before
	public void mount()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dataFolder = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welberex.montezumahd/";
	}

	/** Waits for the copy thread to start an activity, then for the thread to end. */
	static Intent nextStarted(Activity activity) throws Exception
	{
		Intent next = null;
		for (int i = 0; i < 300 && next == null; i++)
		{
			Thread.sleep(50);
			next = shadowOf(activity).getNextStartedActivity();
		}
		Field runner = Launcher.class.getDeclaredField("runner");
		runner.setAccessible(true);
		Thread thread = (Thread) runner.get(null);
		if (thread != null)
			thread.join(10000);
		return next;
	}

	@Test
	public void firstRunUnpacksTheZipsAndStartsTheGame() throws Exception
	{
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = nextStarted(launcher);

		assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(dataFolder, next.getStringExtra(DemoActivity.FILE_NAME_KEY));
		assertEquals("level 1", new String(Files.readAllBytes(new File(dataFolder + "levels/level1.txt").toPath())));
		assertTrue(new File(dataFolder + "audio/sound/click.wav").exists());
		assertTrue(new File(dataFolder + "copy_completed_2.txt").exists());
		assertTrue(launcher.isFinishing());
	}
}
