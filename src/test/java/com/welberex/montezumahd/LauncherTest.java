/*
 * Covers Launcher's start-up paths. Without storage, an alert finishes it. A first run unpacks the
 * bundled data into the data folder, writes the completion marker and starts DemoActivity with
 * that folder. A failed unpack deletes the folder and shows the unpack alert through
 * NativeDialogAdapter while the copy thread waits. A later run that finds the marker starts the
 * game without copying.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.welberex.montezumahd.dialogbox.NativeDialogAdapter;
import com.welberex.montezumapartner.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	private static void clickOk(AlertDialog alert)
	{
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's queued work, including any finish, take effect
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutStorageTheAlertFinishesTheLauncher()
	{
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(launcher.getString(R.string.no_media_header), shadowOf(alert).getTitle().toString());
		assertEquals(launcher.getString(R.string.no_media_message), shadowOf(alert).getMessage().toString());
		assertFalse(launcher.isFinishing());
		clickOk(alert);
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
		// No copy thread is left behind when storage is missing.
		assertNull(Device.launcherThread());
	}

	@Test
	public void firstRunUnpacksTheZipsAndStartsTheGame() throws Exception
	{
		String dataFolder = Device.mountStorage();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = Device.nextStarted(launcher);

		assertEquals(DemoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(dataFolder, next.getStringExtra(DemoActivity.FILE_NAME_KEY));
		// The level file and click.wav come from the bundled archives, and the
		// copy_completed_2.txt marker is what a later run looks for.
		assertEquals("level 1", new String(Files.readAllBytes(new File(dataFolder + "levels/level1.txt").toPath())));
		assertTrue(new File(dataFolder + "audio/sound/click.wav").exists());
		assertTrue(new File(dataFolder + "copy_completed_2.txt").exists());
		Device.await(() -> Device.launcherThread() == null);
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void aFailedCopyDeletesTheFolderAndShowsTheUnpackAlert() throws Exception
	{
		// A plain file sits where the data folder belongs, so the copy cannot create the folder,
		// and the failure must still delete that file.
		File taken = new File(Device.mountStorage());
		taken.getParentFile().mkdirs();
		Files.write(taken.toPath(), new byte[] { 1 });
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		dismissTheUnpackAlert(launcher);
		assertFalse(taken.exists());
	}

	@Test
	public void aFileThatCannotBeUnpackedFailsTheCopy() throws Exception
	{
		String dataFolder = Device.mountStorage();
		// A directory in the way of level1.txt makes that one file fail partway through the copy,
		// and the whole data folder must still be removed.
		new File(dataFolder + "levels/level1.txt/old").mkdirs();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		dismissTheUnpackAlert(launcher);
		assertFalse(new File(dataFolder).exists());
	}

	/** The copy thread's alert, shown and dismissed; then the Launcher ends and starts nothing. */
	private static void dismissTheUnpackAlert(Launcher launcher) throws Exception
	{
		Intent next = Device.nextStarted(launcher);
		assertEquals(NativeDialogAdapter.class.getName(), next.getComponent().getClassName());
		assertEquals(launcher.getString(R.string.unpackErrorHeader), next.getStringExtra("header"));
		assertEquals(launcher.getString(R.string.unpackErrorContent), next.getStringExtra("content"));
		Robolectric.buildActivity(NativeDialogAdapter.class, next).setup();
		Thread copy = Device.launcherThread();
		// The copy thread blocks in WAITING until the alert is dismissed, and the Launcher must
		// not finish before then.
		Device.await(() -> copy.getState() == Thread.State.WAITING);
		assertFalse(launcher.isFinishing());
		clickOk((AlertDialog) ShadowDialog.getLatestDialog());
		copy.join(5000);
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void laterRunsStartTheGameWithoutCopying() throws Exception
	{
		String dataFolder = Device.mountStorage();
		new File(dataFolder).mkdirs();
		// An empty marker file is enough to skip copying, which shows in no data.zip appearing in
		// the folder.
		new File(dataFolder + "copy_completed_2.txt").createNewFile();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Intent next = Device.nextStarted(launcher);

		assertEquals(dataFolder, next.getStringExtra(DemoActivity.FILE_NAME_KEY));
		assertFalse(new File(dataFolder + "data.zip").exists());
		Device.await(() -> Device.launcherThread() == null);
		assertTrue(launcher.isFinishing());
	}
}
