/*
 * Shows a text-entry dialog as its own activity and hands the typed string to a DialogCallback. A
 * background thread calls show, which starts the activity and waits on startSynchronizeMutex until
 * onCreate publishes itself as instance and notifies; show then attaches the callback. The static
 * setText, setTitle and setTextLength calls reach that same instance and post their changes to the
 * UI thread. OK or Cancel reports to the callback and finishes the activity, and the callback is
 * carried across configuration changes through the retained non-configuration instance.
 */
package com.welberex.montezumahd.dialogbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.welberex.montezumapartner.R;

public class DialogActivity extends Activity implements TextWatcher, OnClickListener
{

    public static final Object startSynchronizeMutex = new Object();
    public static DialogActivity instance = null;
    public static final String INITIAL_TEXT_KEY = "initialText";
    public static final String TITLE_KEY = "title";
    protected DialogCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After a configuration change this returns the callback from
        // onRetainNonConfigurationInstance; on a first start it is null, and show assigns the
        // callback later.
        Object o = getLastNonConfigurationInstance();
        if (o != null)
        {
            callback = (DialogCallback) o;
        }
        setContentView(R.layout.dialog_box_layout);
        findViewById(R.id.ok).setOnClickListener(this);
        // OK stays disabled until afterTextChanged sees non-blank text.
        findViewById(R.id.ok).setEnabled(false);
        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.text)).addTextChangedListener(this);
        // Set before the notifyAll below, so a thread woken in show finds a non-null instance when
        // it rechecks its loop.
        instance = this;
        charSequenceFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend)
            {
                // Rejects the whole inserted chunk if any character is not a letter, digit or
                // underscore: pasting "ab_1" is kept because null keeps the source, while pasting
                // "ab-1" inserts nothing because of the empty return.
                for (int i = start; i < end; i++)
                {
                    if (Character.isLetterOrDigit(source.charAt(i)) || '_' == source.charAt(i))
                    {
                    }
                    else
                    {
                        return ("");
                    }
                }
                return (null);
            }
        };
        ((TextView) findViewById(R.id.text)).setFilters(new InputFilter[]
                {
                        instance.charSequenceFilter
                });
        synchronized (startSynchronizeMutex)
        {
            startSynchronizeMutex.notifyAll();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        return callback;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A dialog shown again before this one is destroyed is already the instance.
        if (instance == this)
        {
            instance = null;
        }
    }

    /**
     * Blocks the caller until onCreate has run, so this must be called off the UI thread, which is
     * where onCreate runs. A dialog that is finishing doesn't count. An interrupt is ignored and
     * waiting goes on.
     */
    public static void show(Context context, DialogCallback callback)
    {
        Log.d("Test", "show");
        context.startActivity(new Intent(context, DialogActivity.class));
        Log.d("Test", "synckhonize");
        synchronized (startSynchronizeMutex)
        {
            while (instance == null || instance.isFinishing())
            {
                Log.d("Test", "synckhonize waite");
                try
                {
                    startSynchronizeMutex.wait();
                }
                catch (InterruptedException e)
                {
                }
                Log.d("Test", "synckhonize wait ended");
            }
            instance.callback = callback;
        }
    }

    public static void setText(final String text)
    {
        // Reads instance once so the posted runnable targets the same activity even if instance
        // changes meanwhile; with no dialog showing, the call does nothing.
        final DialogActivity activity = instance;
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ((TextView) activity.findViewById(R.id.text)).setText(text);
                }
            });
        }

    }

    public static void setTextLength(final int len)
    {
        final DialogActivity activity = instance;

        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // setFilters replaces the whole array, so the character filter is added again
                    // beside the length limit; with len 8, typing stops at eight characters.
                    InputFilter[] filterArray = new InputFilter[]
                    {
                            new InputFilter.LengthFilter(len),
                            activity.charSequenceFilter
                    };
                    ((TextView) activity.findViewById(R.id.text)).setFilters(filterArray);
                }
            });
        }
    }

    public static void setTitle(final String title)
    {
        final DialogActivity activity = instance;
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ((TextView) activity.findViewById(R.id.title)).setText(title);
                }
            });
        }
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.cancel)
        {
            // Cancel and OK both need a callback, set either by show or by the retained instance.
            callback.cancel();
            finish();
        }
        if (v.getId() == R.id.ok)
        {
            String s = ((TextView) findViewById(R.id.text)).getText().toString();
            Log.d("test", s);
            callback.ok(s);
            finish();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * Built in onCreate and reused by setTextLength, so the character rule survives a new length
     * limit.
     */
    private InputFilter charSequenceFilter = null;

    public void afterTextChanged(Editable s)
    {
        CharSequence sequence = ((TextView) findViewById(R.id.text)).getText();
        // Trimming keeps OK disabled for whitespace-only text; for example, "  " gives length 0.
        boolean hasText = sequence.toString().trim().length() > 0;
        findViewById(R.id.ok).setEnabled(hasText);
    }

}
