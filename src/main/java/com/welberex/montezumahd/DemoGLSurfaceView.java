/*
 * GL view that renders continuously through a DemoRenderer and passes key and touch input to
 * native code. Back and volume keys, and Home on key up, get the default handling. Home on key
 * down is swallowed. All other keys and every touch go to native code and are reported as handled.
 */
package com.welberex.montezumahd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView
{
	DemoRenderer mRenderer;
	
	public DemoGLSurfaceView(Context context)
	{
		super(context);
		
		// Passing true asks for a config with a depth buffer.
		setEGLConfigChooser(true);

		mRenderer = new DemoRenderer(context);
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		requestFocus();
		setFocusableInTouchMode(true);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		
		Log.v("KeyDown", String.format("Key pressed: %1$d", keyCode));
		
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_HOME:
			handled = true;
			break;
			
		default:
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				handled = super.onKeyDown(keyCode, event);
			else
			{
				// Passes the action, key code and Unicode character; keys with no character send
				// 0.
				nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
				handled = true;
			}
			break;
		}
		return handled;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled;
		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			handled = super.onKeyUp(keyCode, event);
		else
		{
			nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
			handled = true;
		}
		return handled;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// getAction keeps pointer-index bits on multi-touch events, and x and y are those of the
		// first pointer.
		nativeOnTouchEvent(event.getAction(), event.getX(), event.getY());
		return true;
	}
	
	private native void nativeOnKeyEvent(int action, int key, int unichar);
	private native void nativeOnTouchEvent(int action, float x, float y);
}
