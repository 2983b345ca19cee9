/*
 * Static helpers shared across the app: a global ads switch, logging and toasts, a network check,
 * whole-file text reading and writing, a spinning animation, a preference write, and temperature
 * formatting that follows the user's unit setting.
 */
package com.quaronix.powermanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.battery_saver.fast_charging.battery_doctor.R;
import com.quaronix.powermanager.BatterySaverApplication;
import com.quaronix.powermanager.prefs.AppSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AppUtils {

	/**
	 * Global switch that the interstitial ad code checks before loading or showing ads.
	 */
	public static boolean adsEnabled = true;

	public static void logDebug(String msg) {
		Log.d("jdoe", msg);
	}

	public static void showToast(Context context, String s) {
		Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A null NetworkInfo means there is no active network, so the method returns false rather
		// than throwing.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static String getFilesDirPath(Context context) {
		String path = context.getFilesDir().getPath();
		// When the context reports an empty path, it falls back to the usual private data path and
		// creates the directories so later writes can open files there.
		if (path.length() == 0) {
			path = "/data/data/" + context.getPackageName() + "/files";
			new File(path).mkdirs();
		}
		return path;
	}

	public static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists() && !file.isDirectory();
	}

	public static void writeFile(String filePath, String content) throws IOException {
		BufferedWriter writer = null;
		try {
			// FileWriter without append truncates, so each call replaces the whole file; an
			// IOException reaches the caller, and the finally block closes the writer either way.
			writer = new BufferedWriter(new FileWriter(filePath));
			writer.write(content);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	public static String readFile(Context context, String filePath) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {

			reader = new BufferedReader(new FileReader(filePath));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// A newline follows every line, including the last, so the result ends with '\n'
				// even if the file did not.
				sb.append(line).append('\n');
			}
			reader.close();

			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null signals any read failure, including a missing file.
		return null;
	}

	// Create Animation
	public static RotateAnimation createRotateAnimation(Context context, int direction) {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Direction 0 rotates counterclockwise (360 to 0), and any other value rotates clockwise.
		// Either way it spins around the view's center, one turn per 2000 ms, forever.
		if (direction == 0) {
			rotateAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
		}
		rotateAnimation.setDuration(2000);
		rotateAnimation.setInterpolator(context, android.R.anim.linear_interpolator);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		return rotateAnimation;
	}

	public static void setFastChargeEnabled(Context context, boolean select) {
		SharedPreferences.Editor editor = context.getSharedPreferences("fast_charger_pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("is_fast_charge_enable", select);
		// commit writes synchronously.
		editor.commit();
	}
	

	public static String getStringById(int id) {
		// Resolves through the application singleton, so it needs no Context argument but depends
		// on the application having been created.
		return BatterySaverApplication.getInstance().getString(id);
	}

	public static float celsiusToFahrenheit(float celsius) {
		// Example: 25 degrees Celsius gives 25 * 9 / 5 + 32 = 77.
		return (celsius * 9) / 5 + 32;
	}

	public static String[] formatTemperature(int temp) {
		// The input is in tenths of a degree, so 253 becomes 25.3.
		float f = temp / 10f;
		// Any unit setting other than 1 converts to Fahrenheit; 1 keeps Celsius and picks the
		// Celsius label below.
		if (AppSettings.getTemperatureUnit() != 1) {
			f = celsiusToFahrenheit(f);
		}
		String s = Float.toString(f);
		if (s.length() > 4) {
			// This truncates instead of rounding: 25.3 Celsius converts to about 77.54 Fahrenheit,
			// and its string is cut to "77.5".
			s = s.substring(0, 4);
		}

		// The number and the unit label come back as two strings, which the battery notification
		// joins.
		if (AppSettings.getTemperatureUnit() == 1) {
			return new String[]{s, BatterySaverApplication.getInstance().getString(R.string.celsius)};
		} else {
			return new String[]{s, BatterySaverApplication.getInstance().getString(R.string.fahrenheit)};
		}

	}

}
