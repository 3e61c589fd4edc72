/*
 * Forwards each GLSurfaceView renderer callback to one native call. Surface creation starts the
 * engine on the data folder, a size change resizes it, and every frame is drawn by it.
 */
package com.welberex.montezumahd;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's callbacks to the engine, which does all the drawing.
 */
class DemoRenderer implements GLSurfaceView.Renderer
{
	/**
	 * This must be a DemoActivity, since onSurfaceCreated casts it to read fileName and any other
	 * Context throws ClassCastException.
	 */
	private Context mContext;

	public DemoRenderer(Context context)
	{
		mContext = context;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// The engine loads its data from the folder that Launcher handed to DemoActivity.
		nativeInit(((DemoActivity) mContext).fileName);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeResize(width, height);
	}

	public void onDrawFrame(GL10 gl)
	{
		nativeRender();
	}

	private static native void nativeInit(String filePath);
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
}
