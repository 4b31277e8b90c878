/*
 * Drives the GL callbacks by hand to check that surface creation starts the engine and sets
 * ClawActivity.mInitialized.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ClawGLSurfaceViewTest
{
	@Test
	public void surfaceCreatedStartsEngineThatThenHearsOfPause()
	{
		// Cleared first, so the assertion below reflects only this test's calls.
		ClawActivity.mInitialized = false;
		ActivityController<ClawActivity> controller = Robolectric.buildActivity(ClawActivity.class).setup();
		ClawGLSurfaceView view = (ClawGLSurfaceView)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);

		// No GL surface under Robolectric: the GL thread's calls are made here.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 800, 480);
		view.onDrawFrame(null);
		assertTrue(ClawActivity.mInitialized);

		// Losing focus and pausing now reach an initialized engine, and the test passes if neither
		// call throws.
		controller.windowFocusChanged(false).pause();
	}
}
