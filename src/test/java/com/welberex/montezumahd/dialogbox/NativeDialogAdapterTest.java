/*
 * Checks that NativeDialogAdapter.showDialog blocks its calling thread. The call runs on its own
 * thread, and the adapter activity is built from the intent it started. The thread stays WAITING
 * until the alert's positive button is clicked, after which it ends and the adapter finishes.
 */
package com.welberex.montezumahd.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.welberex.montezumahd.Device;
import com.welberex.montezumapartner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeDialogAdapterTest
{
	@Test
	public void theCallerWaitsUntilTheAlertIsDismissed() throws Exception
	{
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// A content id of 0 leaves out the content extra, and the alert then shows an empty
		// message.
		Thread thread = new Thread(() -> NativeDialogAdapter.showDialog(caller, R.string.unpackErrorHeader, 0));
		thread.start();
		Intent intent = Device.nextStarted(caller);
		NativeDialogAdapter adapter = Robolectric.buildActivity(NativeDialogAdapter.class, intent).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();

		assertEquals(caller.getString(R.string.unpackErrorHeader), shadowOf(alert).getTitle().toString());
		assertFalse(intent.hasExtra("content"));
		assertTrue(TextUtils.isEmpty(shadowOf(alert).getMessage()));
		assertEquals(caller.getString(R.string.download_failed_ok), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		Device.await(() -> thread.getState() == Thread.State.WAITING);

		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper's pending work runs after the click, before the waiting thread is
		// joined.
		shadowOf(Looper.getMainLooper()).idle();
		thread.join(5000);
		assertFalse(thread.isAlive());
		assertTrue(adapter.isFinishing());
	}
}
