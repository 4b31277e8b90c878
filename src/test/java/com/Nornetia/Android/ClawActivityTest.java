/*
 * Robolectric tests that launch ClawActivity and check several behaviours: the window it sets up
 * at launch, how window focus and pause drive the wake lock and the accelerometer listener, which
 * keys it consumes, asset caching against the package timestamp, and orientation requests. The
 * tests read and write the activity's static fields, so setUp resets the flags each test depends
 * on before it builds the activity.
 */
package com.Nornetia.Android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ClawActivityTest
{
	private ActivityController<ClawActivity> controller;
	private ClawActivity activity;

	@Before
	public void setUp()
	{
		// The static state carries over between tests in one sandbox.
		ClawActivity.mAccelerometerEnabled = false;
		ClawActivity.mInitialized = false;
		// setup() takes the activity through create, start and resume, so each test begins with a
		// running activity.
		controller = Robolectric.buildActivity(ClawActivity.class).setup();
		activity = controller.get();
	}

	private ClawGLSurfaceView view()
	{
		// The game view is taken to be the first child of the content frame.
		return (ClawGLSurfaceView)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ShadowSensorManager sensors()
	{
		return shadowOf(ClawActivity.mSensorManager);
	}

	private Sensor addAccelerometer()
	{
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(sensor);
		return sensor;
	}

	@Test
	public void launchShowsFullscreenLandscapeGameView()
	{
		assertNotNull(view());
		assertTrue(new File(ClawActivity.mFilesDir, "asset_cache").isDirectory());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		int flags = activity.getWindow().getAttributes().flags;
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void focusTakesWakeLockAndPauseKeepsAccelerometerForNextFocus()
	{
		addAccelerometer();
		controller.windowFocusChanged(true);
		assertTrue(ClawActivity.mWakeLock.isHeld());
		ClawActivity.EnableAccelerometer();

		controller.pause();
		assertFalse(ClawActivity.mWakeLock.isHeld());
		assertFalse(sensors().hasListener(view()));
		// Pause drops the listener but keeps the enabled flag, which lets the next focus register
		// the view again.
		assertTrue(ClawActivity.mAccelerometerEnabled);

		controller.resume().windowFocusChanged(true);
		assertTrue(sensors().hasListener(view()));
		assertTrue(ClawActivity.mWakeLock.isHeld());
	}

	@Test
	public void keysGoToEngineExceptVolume()
	{
		int key = KeyEvent.KEYCODE_DPAD_LEFT;
		// Returning true means the activity consumed the key, and false for volume keys leaves
		// them to the system.
		assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		assertTrue(activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
		key = KeyEvent.KEYCODE_VOLUME_UP;
		assertFalse(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		assertFalse(activity.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
	}

	@Test
	public void cacheAssetFileCopiesOnlyWhenStale() throws Exception
	{
		File cached = new File(ClawActivity.mFilesDir, "asset_cache/dir/big.bin");
		assertTrue(ClawActivity.CacheAssetFile("dir/big.bin"));
		assertArrayEquals(Files.readAllBytes(Paths.get("src/test/assets/dir/big.bin")), Files.readAllBytes(cached.toPath()));

		Files.write(cached.toPath(), "old".getBytes());
		// The package is one millisecond older than the cached file, so it counts as unchanged:
		// nothing is copied and the three bytes of "old" stay.
		ClawActivity.mPackageTimeStamp = cached.lastModified() - 1;
		assertTrue(ClawActivity.CacheAssetFile("dir/big.bin"));
		assertEquals(3, cached.length());
		// With the timestamps equal, the cache counts as stale and the 30000-byte asset is copied
		// over it.
		ClawActivity.mPackageTimeStamp = cached.lastModified();
		assertTrue(ClawActivity.CacheAssetFile("dir/big.bin"));
		assertEquals(30000, cached.length());

		// A copy that fails partway (the disk is full) leaves nothing a later call takes as cached.
		Files.delete(cached.toPath());
		// Writes through a link to /dev/full fail because the device reports no space.
		Files.createSymbolicLink(cached.toPath(), Paths.get("/dev/full"));
		ClawActivity.mPackageTimeStamp = Long.MAX_VALUE;
		assertFalse(ClawActivity.CacheAssetFile("dir/big.bin"));
		// At timestamp 0 any existing file would pass as fresh, so getting the full 30000 bytes
		// back shows the failed copy was not kept.
		ClawActivity.mPackageTimeStamp = 0;
		assertTrue(ClawActivity.CacheAssetFile("dir/big.bin"));
		assertEquals(30000, cached.length());

		// A missing asset returns false and leaves no empty file behind.
		assertFalse(ClawActivity.CacheAssetFile("missing.txt"));
		assertFalse(new File(ClawActivity.mFilesDir, "asset_cache/missing.txt").exists());
	}

	@Test
	public void accelerometerRegistersViewOnlyWhenPresent()
	{
		// No accelerometer exists yet, so enabling must register nothing.
		ClawActivity.EnableAccelerometer();
		assertFalse(sensors().hasListener(view()));
		ClawActivity.DisableAccelerometer();

		Sensor sensor = addAccelerometer();
		ClawActivity.EnableAccelerometer();
		assertTrue(sensors().hasListener(view(), sensor));
		ClawActivity.DisableAccelerometer();
		assertFalse(sensors().hasListener(view()));
	}

	@Test
	public void setOrientationTakesOneAndTwoOnly()
	{
		ClawActivity.SetOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Only 1 and 2 are mapped, so 3 leaves the earlier portrait request in place.
		ClawActivity.SetOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		ClawActivity.SetOrientation(2);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
	}
}
