package com.telteza.app;

import android.os.SystemProperties;

/**
 * System property access for the device wrappers.
 */
public final class SysUtils {

	/**
	 * Gives def when key is unset or is not an int.
	 */
	public static int getIntProperty(String key, int def) {
		return SystemProperties.getInt(key, def);
	}

	public static void setProperty(String key, String value) {
		SystemProperties.set(key, value);
	}
}
