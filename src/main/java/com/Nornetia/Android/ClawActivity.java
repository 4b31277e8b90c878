package com.Nornetia.Android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class ClawActivity extends Activity
{
	// Main components
	public static Activity mActivity = null;
	private static ClawGLSurfaceView mGLView;

	// State machine.
	public static boolean mInitialized = false;
	public static boolean mPause = false;
	public static boolean mFocus = false;

    // Application asset stuff
    public static AssetManager gAssetManager = null;
    public static File mFilesDir;
    public static long mPackageTimeStamp;

    // Accelerometer stuff
    public static boolean mAccelerometerEnabled = false;
    public static SensorManager mSensorManager;

    // Screen WakeLock stuff
    public static PowerManager.WakeLock mWakeLock;

    // Native lock
    public static final Integer mSemaphore = new Integer(0);

    // Initial surface size.
    public static int initWidth = 0;
    public static int initHeight = 0;
    
    // Load libraries
    static
    {
    	// stlport is loaded before ClawApp so it is already present if ClawApp needs it.
    	System.loadLibrary("stlport");
    	System.loadLibrary("ClawApp");
    }
    
    // Called when the activity is first created
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mActivity = this;
        super.onCreate(savedInstanceState);

        // Do application asset stuff
        gAssetManager = getAssets();
        try
        {
        	// Get files directory
    		mFilesDir = getFileStreamPath("aaa").getParentFile();
    		Log.i(getClass().getName(), "files dir: " + mFilesDir );
    		ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), 0);
    		File f = new File(appInfo.sourceDir);
    		// Modification time of the installed package file. CacheAssetFile compares cached
    		// copies against it.
    		mPackageTimeStamp = f.lastModified();
    		Log.i(getClass().getName(), "package time stamp: " + mPackageTimeStamp );
    		// Create asset cache folder, if it doesn't already exist
    		File assetCacheDir = new File(mFilesDir + "/asset_cache");
    		if(!assetCacheDir.exists() && !assetCacheDir.mkdirs())
    		{
    			// Any failure here becomes a RuntimeException and aborts onCreate.
    			throw new Exception("Unable to create asset cache folder: " + assetCacheDir);
    		}
        }
        catch (Exception e) { throw new RuntimeException(e); }
        
        // Turn off title, set fullscreen, enable landscape mode and let the volume buttons control the media volume
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must run before setContentView below, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Get a WakeLock to keep the screen on during gameplay
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Claw");
        // Without reference counting, one release in onPause undoes any number of acquires from
        // repeated focus gains.
        mWakeLock.setReferenceCounted(false);

        // Do some accelerometer stuff
        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

        // Get physical screen values
        Display display = getWindowManager().getDefaultDisplay();
        initWidth = display.getWidth();
        initHeight = display.getHeight();

        // Create main app surface
        mGLView = new ClawGLSurfaceView(this);

        // Display it
        setContentView(mGLView);
    }

    @Override
    protected void onPause()
    {
    	// Protect state
    	synchronized(mSemaphore)
    	{
    		// Pause and focus flags change under the same lock as the native calls.
    		mPause = true;
            super.onPause();
            mGLView.onPause();
            // Keep the flag set so the accelerometer is re-enabled on focus
            if(mAccelerometerEnabled)
            {
            	// DisableAccelerometer clears mAccelerometerEnabled, so the flag is set back to
            	// true here. Otherwise onWindowFocusChanged would not know to re-register the
            	// sensor listener after the pause.
            	DisableAccelerometer();
            	mAccelerometerEnabled = true;
            }
            // The native side hears of pause or resume only once mInitialized is true.
            if (mInitialized)
            {
				nativePause();
            }

            mWakeLock.release();
    	}
    }

    @Override
    protected void onResume()
    {
    	// Protect state
    	synchronized(mSemaphore)
    	{
    		mPause = false;
			super.onResume();

			// The activity must call the GL surface view's onResume() on activity onResume().
			mGLView.onResume();
    	}
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	// Protect state
    	synchronized(mSemaphore)
    	{
			mFocus = hasFocus;
			super.onWindowFocusChanged(hasFocus);
			if (hasFocus)
			{
				if(mInitialized)
				{
					nativeResume();
				}
				if(mAccelerometerEnabled)
				{
					// The flag is cleared first because EnableAccelerometer does nothing while it
					// is already true. Without this the listener would stay unregistered after a
					// pause.
					mAccelerometerEnabled = false;
					EnableAccelerometer();
				}
				// The wake lock is taken only on gaining focus and is dropped in onPause, not on
				// losing focus.
				mWakeLock.acquire();
			}
			else
			{
				if(mInitialized)
				{
					// Losing focus and onPause both call nativePause, so it can run twice in a
					// row.
					nativePause();
				}
			}
    	}
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Key mapping
    	boolean wasMapped = false;

		// Detect up
		int action = 0;

		// Run native call
        switch (keyCode)
        {
        // Android volume stuff
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	return super.onKeyDown(keyCode, event);

        // Pass to native code
        default:
        	// Protect state
        	synchronized(mSemaphore)
        	{
        		nativeKeyEvent(action, keyCode);
        		wasMapped = true;
        	}
        }

    	// Every key except the volume keys is reported as handled, so the Activity's default key
    	// handling never sees it.
    	return wasMapped;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Key mapping
    	boolean wasMapped = false;

		// Detect down
		int action = 1;

		// Run native call
        switch (keyCode)
        {
        // Android volume stuff
        case KeyEvent.KEYCODE_VOLUME_UP:
        // Volume keys fall through to the default handling, which adjusts the music stream chosen
        // in onCreate.
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	return super.onKeyDown(keyCode, event);

        // Pass to native code
        default:
        	// Protect state
        	synchronized(mSemaphore)
        	{
        		nativeKeyEvent(action, keyCode);
        		wasMapped = true;
        	}
        }

    	return wasMapped;
    }

    // Asset caching tools
    public static boolean CacheAssetFile(String name)
    {
    	// Did we cache the asset ok?
    	boolean cachedAsset = false;
    	// Closed in finally, however the copy ends
    	InputStream is = null;
    	FileOutputStream fos = null;

    	// Copy asset to file system
    	try
    	{
			Log.i("ClawActivity", "Looking for asset : " + name);
    		// The asset is opened first, so an unknown name throws before any folder or file is
    		// created, and the method returns false.
    		is = gAssetManager.open(name);

			// Set file name
			String newFileName = mFilesDir + "/asset_cache/" + name;
			File file = new File(newFileName);

    		// Skip asset files that have been cached
			if(file.exists() && file.lastModified() > mPackageTimeStamp)
			{
				cachedAsset = true;
			}
			else
			{
				Log.i("ClawActivity", "Copy asset to cache in filesystem : " + newFileName);

				// Create parent folder if necessary
				file = file.getParentFile();
				if(!file.exists() && !file.mkdirs())
				{
					throw new Exception("Unable to create asset cache folder: " + file);
				}

				// Open file, and set up buffer
				fos = new FileOutputStream(newFileName);
				// Copies in chunks of at most 20480 bytes until read returns -1. For example, a
				// 50000-byte asset takes at least three reads.
				byte[] buffer = new byte[20480];

				// Copy asset contents
				int count = is.read(buffer);
				while(count != -1)
				{
					fos.write(buffer, 0, count);
					count = is.read(buffer);
				}

				// Complete
				is.close();
				fos.close();
				cachedAsset = true;
			}
    	}
    	catch (Exception e)
    	{
    		// A copy that failed partway leaves no file that later calls would take for a newer cache
    		if(fos != null)
    		{
    			new File(mFilesDir + "/asset_cache/" + name).delete();
    		}
    	}
    	finally
    	{
    		try
    		{
    			if(is != null)
    			{
    				is.close();
    			}
    			if(fos != null)
    			{
    				fos.close();
    			}
    		}
    		catch (Exception e)
    		{
    		}
    	}

		// Did we cache the asset ok?
    	return cachedAsset;
    }

    // Accelerometer stuff
    public static void EnableAccelerometer()
    {
    	Log.i("ClawActivity", "EnableAccelerometer");
    	if(!mAccelerometerEnabled)
    	{
    		// Add accelerometer
    		List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
    		Log.i("ClawActivity", "detected " + list.size() + " accelerometer(s)");
    		// Only the first accelerometer is used. The flag is set even when none exists, so
    		// later calls do nothing until it is disabled.
    		if(list.size() > 0)
    			mSensorManager.registerListener(mGLView, list.get(0), SensorManager.SENSOR_DELAY_GAME );
    		mAccelerometerEnabled = true;
    	}
    }

    public static void DisableAccelerometer()
    {
    	Log.i("ClawActivity", "DisableAccelerometer");
    	if(mAccelerometerEnabled)
    	{
    		// Remove accelerometer
    		mSensorManager.unregisterListener(mGLView);
    		mAccelerometerEnabled = false;
    	}
    }
    
    // Screen orientation stuff
    public static void SetOrientation(int value)
    {
        // Log request for debugging
        Log.i("ClawActivity", "SetOrientation " + value);
        
        // Set it
        if (value == Configuration.ORIENTATION_PORTRAIT)
        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (value == Configuration.ORIENTATION_LANDSCAPE)
        	mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    
    // Native calls
    private static native void nativePause();
	private static native void nativeResume();
    private static native void nativeKeyEvent(int action, int key);
  
}
