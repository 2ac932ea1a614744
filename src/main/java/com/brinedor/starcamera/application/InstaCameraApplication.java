/*
 * Sets up process-wide state at startup: stores the instance and its application context in static
 * fields, records the device memory class, and derives low and high RAM flags from it.
 * attachBaseContext hands the instance to BaseContextHelper before onCreate runs. onCreate
 * swallows failures so startup continues. Other classes read these statics directly, so they hold
 * real values only after onCreate.
 */
package com.brinedor.starcamera.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import unnamed.AppInitializer;
import unnamed.BaseContextHelper;
import unnamed.RuntimeInfo;

public class InstaCameraApplication extends Application {
	
	private static  InstaCameraApplication        instance;
    public 			static Context 		appContext;
    
    public 		static boolean 		isLowRamDevice      = false;
    public 		static boolean 		isHighRamDevice     = false;
    public 		static boolean 		isFeatureEnabled    = false;
    public 		static boolean 		isDebugMode         = false;
    public 		static int 		memoryClassMb 			= 0;

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.out.println("onlowMemory");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			try{
				Log.v("LYH", "FLURRY ID :asdasd");
			}catch (Throwable e){
				e.printStackTrace();

			}
			// Makes Arrays and Collections sorting use the legacy merge sort; it is set again
			// after the outer try so it holds even if a step in between throws.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

			instance = this;
			appContext = this.getApplicationContext();
			
			ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			memoryClassMb = am.getMemoryClass();
			
			// The memory class is the per-app heap limit in megabytes: 32 or less counts as low
			// and 64 or more as high, so 48 sets neither flag.
			isLowRamDevice   = am.getMemoryClass() <= 32 ? true : false;
			isHighRamDevice  = am.getMemoryClass() >= 64 ? true : false;

			AppInitializer.setEnabled(false);

			try{
				AppInitializer.initialize(getApplicationContext());
			}catch (Throwable e){

			}


			if (RuntimeInfo.isArt()) {
				Log.e("InstaCameraApplication","Art in use");
			}
		}catch (Exception ex){

		}
		try {
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		}catch (  Exception e ){
			e.printStackTrace();
		}
		AppInitializer.setEnabled(false);
	}


	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		BaseContextHelper.attach(this);


	}
	/**
	 * Returns null until onCreate has assigned instance.
	 */
	public static InstaCameraApplication getInstance() {
        return instance;
	}

	public Context getAppContext()
	{
		return appContext;
	}

    public static boolean isSmallScreen() {
        // Masks the size bits out of screenLayout and compares them with SMALL; appContext must be
        // set first, or the call throws NullPointerException.
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
