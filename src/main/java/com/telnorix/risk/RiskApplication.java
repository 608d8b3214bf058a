package com.telnorix.risk;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: initialises the ImageLoader that the screens use.
 */
public class RiskApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// This must run before any displayImage call, and the adapters depend on it having run.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
