/*
 * Links the engine to the text-entry dialog. show opens the dialog from the stored static context,
 * with a fresh GameEditBox as its callback. The dialog's OK or Cancel then comes back through ok
 * or cancel into the engine's native handlers. setContext must have run before show, or the dialog
 * has no context to start from.
 */
package com.welberex.common;

import android.content.Context;

import com.welberex.montezumahd.dialogbox.DialogActivity;
import com.welberex.montezumahd.dialogbox.DialogCallback;

/**
 * The engine's way into the text-entry dialog. Each dialog gets its own GameEditBox as callback,
 * which hands OK and Cancel back to the engine.
 */
public class GameEditBox implements DialogCallback
{
	/**
	 * The game screen; DemoActivity sets it on create and clears it on destroy.
	 */
	private static Context context = null;

	public static void setContext(Context newContext)
	{
		context = newContext;
	}

	/**
	 * Called by the engine off the UI thread: returns once the dialog exists.
	 */
	public static void show(String title, String text, int maxLength)
	{
		// The dialog is opened first, and only then are its title, length limit and text set.
		DialogActivity.show(context, new GameEditBox());
		DialogActivity.setTitle(title);
		DialogActivity.setTextLength(maxLength);
		DialogActivity.setText(text);
	}

	public void ok(String text)
	{
		nativeOnOk(text);
	}

	public void cancel()
	{
		nativeOnCancel();
	}

	private static native void nativeOnOk(String text);
	private static native void nativeOnCancel();
}
