/*
 * Renders itself as a GL surface view and hands the GL thread's surface and frame callbacks, plus
 * accelerometer readings, to native engine calls. Every native call is made while holding
 * ClawActivity.mSemaphore, so these callbacks never enter the engine at the same time.
 * onSurfaceCreated starts the engine and sets ClawActivity.mInitialized, and GLSurfaceView
 * delivers it before any resize or draw call.
 */
package com.Nornetia.Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ClawGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener
{
	public ClawGLSurfaceView(Context context)
	{
		super(context);
		// The view is its own renderer; this also creates the GL thread that onPause/onResume drive.
		setRenderer(this);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		synchronized(ClawActivity.mSemaphore)
		{
			// The engine starts once the GL surface exists; from now on it hears of pause and resume.
			nativeInit();
			ClawActivity.mInitialized = true;
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		synchronized(ClawActivity.mSemaphore)
		{
			nativeResize(width, height);
		}
	}

	public void onDrawFrame(GL10 gl)
	{
		synchronized(ClawActivity.mSemaphore)
		{
			nativeRender();
		}
	}

	// Accelerometer stuff
	public void onSensorChanged(SensorEvent event)
	{
		synchronized(ClawActivity.mSemaphore)
		{
			// Readings are passed as three axes in index order, values[0] to values[2].
			nativeAccelerometer(event.values[0], event.values[1], event.values[2]);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	// Native calls
	private static native void nativeInit();
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
	private static native void nativeAccelerometer(float x, float y, float z);
}
