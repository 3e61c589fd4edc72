/*
 * Shows a one-button alert as a separate activity and blocks the calling thread until it is
 * dismissed. showDialog puts the optional header and content into the intent, starts the activity
 * and waits on runMutex. onCreate shows the dialog that onCreateDialog builds from those extras,
 * and dismissing it finishes the activity and wakes the waiting thread.
 */
package com.welberex.montezumahd.dialogbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.welberex.montezumapartner.R;

public class NativeDialogAdapter extends Activity implements DialogInterface.OnDismissListener
{

    private static final int DEFAULT_DIALOG = 1;
    private static final Object runMutex = new Object();
    private static final String HEADER = "header";
    private static final String CONTENT = "content";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        showDialog(DEFAULT_DIALOG);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        if (id == DEFAULT_DIALOG)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Without extras, or with one key missing, the dialog simply lacks that title or
            // message.
            if (getIntent().getExtras() != null)
            {
                if (getIntent().getExtras().getString(HEADER) != null)
                {
                    builder.setTitle(getIntent().getExtras().getString(HEADER));
                }
                if (getIntent().getExtras().getString(CONTENT) != null)
                {
                    builder.setMessage(getIntent().getExtras().getString(CONTENT));
                }
            }
            builder.setPositiveButton(R.string.download_failed_ok, null);
            dialog = builder.create();
            dialog.setOnDismissListener(this);
        }
        else
        {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    public static void showDialog(Context startContext, int headerResourceId, int contentResourceId)
    {
        // A resource id of 0 means no text and becomes null, so that extra is left out of the
        // intent.
        showDialog(startContext, headerResourceId != 0 ? startContext.getResources().getString(
                headerResourceId) : null, contentResourceId != 0 ? startContext.getResources()
                .getString(contentResourceId) : null);
    }

    public static void showDialog(Context startContext, String header, String content)
    {

        Intent intent = new Intent(startContext, NativeDialogAdapter.class);
        if (header != null)
        {
            intent.putExtra(HEADER, header);
        }
        if (content != null)
        {
            intent.putExtra(CONTENT, content);
        }
        startContext.startActivity(intent);
        synchronized (runMutex)
        {
            try
            {
                // Waits for the notifyAll in onDismiss, so the caller must not be the UI thread
                // that has to show and dismiss the dialog; an interrupt ends the wait early
                // without notice.
                runMutex.wait();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    public void onDismiss(DialogInterface dialog)
    {
        finish();
        synchronized (runMutex)
        {
            // Wakes every thread waiting in showDialog, not only the one that started this dialog.
            runMutex.notifyAll();
        }
    }

}
