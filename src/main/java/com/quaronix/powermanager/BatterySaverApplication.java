/*
 * Application entry point that keeps a static reference to itself, sets up the ModeStorage and
 * AppSettings singletons, then starts AppService.
 */
package com.quaronix.powermanager;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.quaronix.powermanager.prefs.ModeStorage;
import com.quaronix.powermanager.prefs.AppSettings;
import com.quaronix.powermanager.service.AppService;

public class BatterySaverApplication extends Application {
	/**
	 * Set in onCreate and null until then, so getInstance returns null if called earlier.
	 */
	private static BatterySaverApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ModeStorage.getInstance(this);
		AppSettings.getInstance(this);

		// The service is started only after the stores are initialized.
		startService(new Intent(this, AppService.class));

	}

	public static BatterySaverApplication getInstance() {
		return instance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
