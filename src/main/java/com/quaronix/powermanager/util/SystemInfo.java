/*
 * Two static lookups: total RAM read from the kernel's memory report, and a mapping from stored
 * setting values to display string ids.
 */
package com.quaronix.powermanager.util;

import com.battery_saver.fast_charging.battery_doctor.R;

import java.io.RandomAccessFile;

public class SystemInfo {

	public static synchronized int getTotalMemoryMb() {
		int mem = -1;
		try (RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r")) {
			// Reads the first line, such as "MemTotal:  3825044 kB"; cutting at " kB" and
			// splitting on spaces leaves the kB count as the last token, and integer division
			// gives 3825044 / 1024 = 3735 MB.
			String load = reader.readLine().split(" kB")[0];
			String[] arr = load.split(" ");
			mem = Integer.parseInt(arr[arr.length - 1]) / 1024;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unreadable file or an unexpected format, yields -1.
			mem = -1;
		}
		return mem;
	}

	public static int getModeStringId(int value) {
		int stringId;
		// 15000 through 1800000 select the timeout strings (15000 gives the 15-second one), 60,
		// 180 and 255 select the brightness strings, -9 selects off, and any other value,
		// including 0, falls to the on string.
		switch (value) {
		case 15000:
			stringId = R.string.mode_sreen_timeout_15sec;
			break;
		case 30000:
			stringId = R.string.mode_sreen_timeout_30sec;
			break;
		case 60000:
			stringId = R.string.mode_sreen_timeout_1min;
			break;
		case 120000:
			stringId = R.string.mode_sreen_timeout_2min;
			break;
		case 600000:
			stringId = R.string.mode_sreen_timeout_10min;
			break;
		case 1800000:
			stringId = R.string.mode_sreen_timeout_30min;
			break;
		case 60:
			stringId = R.string.mode_brightness_percent_0;
			break;
		case 180:
			stringId = R.string.mode_brightness_percent_50;
			break;
		case 255:
			stringId = R.string.mode_brightness_percent_100;
			break;
		case -9:
			stringId = R.string.mode_off;
			break;
		default:
			stringId = R.string.mode_on;
		}
		return stringId;
	}
}
