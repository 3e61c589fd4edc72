/*
 * Drives the text-entry dialog the way the engine does. Setup starts the game and calls
 * GameEditBox.show on a separate thread. It then builds DialogActivity from the intent that show
 * started and checks that the thread has returned. Each test presses a button and reads which
 * native callback the engine logged.
 */
package com.welberex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welberex.montezumahd.DemoActivity;
import com.welberex.montezumahd.Device;
import com.welberex.montezumahd.dialogbox.DialogActivity;
import com.welberex.montezumapartner.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's text entry: GameEditBox.show called off the UI thread, DialogActivity's answer. */
@RunWith(RobolectricTestRunner.class)
public class GameEditBoxTest
{
	private DemoActivity game;
	private ActivityController<DialogActivity> dialog;

	@Before
	public void showFromTheEngine() throws Exception
	{
		game = Device.startGame().get();
		show("Player_1");
	}

	/** The engine opens the dialog from its own thread; the device creates it from the intent. */
	private void show(String text) throws Exception
	{
		// show returns only once the dialog exists, and the test thread must build that dialog, so
		// show runs on a thread of its own.
		Thread engine = new Thread(() -> GameEditBox.show("Name", text, 8));
		engine.start();
		dialog = Robolectric.buildActivity(DialogActivity.class, Device.nextStarted(game)).setup();
		engine.join(5000);
		assertFalse(engine.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
		Device.engineLog();
	}

	@After
	public void endGame() throws Exception
	{
		dialog.destroy();
		Device.endGame();
	}

	@Test
	public void okHandsTheTypedTextToTheEngine() throws Exception
	{
		DialogActivity activity = dialog.get();
		EditText text = (EditText) activity.findViewById(R.id.text);
		assertEquals("Name", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals("Player_1", text.getText().toString());
		assertTrue(activity.findViewById(R.id.ok).isEnabled());
		// The limit passed to show is 8 and Player_1 already has eight characters, so the append
		// is dropped.
		text.append("x");
		assertEquals("Player_1", text.getText().toString());

		// Three spaces leave OK disabled. Appending ab-c leaves the field empty, while a_1 is
		// accepted and enables OK.
		text.setText("   ");
		assertFalse(activity.findViewById(R.id.ok).isEnabled());
		text.append("ab-c");
		assertEquals("", text.getText().toString());
		text.append("a_1");
		assertTrue(activity.findViewById(R.id.ok).isEnabled());

		activity.findViewById(R.id.ok).performClick();
		assertEquals(Arrays.asList("nativeOnOk(a_1)"), Device.engineLog());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelTellsTheEngine() throws Exception
	{
		dialog.get().findViewById(R.id.cancel).performClick();
		assertEquals(Arrays.asList("nativeOnCancel()"), Device.engineLog());
		assertTrue(dialog.get().isFinishing());
	}

	@Test
	public void aDialogShownBeforeTheLastOneIsDestroyedGetsTheAnswer() throws Exception
	{
		// The first dialog answers and is destroyed only after a second dialog is shown. The
		// second's OK must still reach the engine, so destroying an old dialog must not drop a
		// newer dialog's callback.
		ActivityController<DialogActivity> first = dialog;
		first.get().findViewById(R.id.ok).performClick();
		show("Again");
		first.destroy();

		dialog.get().findViewById(R.id.ok).performClick();
		assertEquals(Arrays.asList("nativeOnOk(Again)"), Device.engineLog());
	}
}
