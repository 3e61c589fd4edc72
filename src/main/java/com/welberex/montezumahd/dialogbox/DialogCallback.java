/*
 * GameEditBox implements this to pass the dialog's outcome to the engine.
 */
package com.welberex.montezumahd.dialogbox;

/**
 * Receives DialogActivity's result: the text on OK, or cancel.
 */
public interface DialogCallback
{
    void ok(String text);

    void cancel();
}
