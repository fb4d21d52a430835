package com.telteza.touch;

/**
 * Thin wrapper over the native touch sensor.
 */
public class Touch {

	public Touch()
	{
	}

	/// touch read, blocked with timeout
	public TouchEvent read(int timeout)
	{
		// A null from the native read means no event before the timeout.
		byte[] buf = touch_native_read(timeout);
		if(buf == null) return null;

		// The fields come from the first four bytes of buf, each as a signed byte.
		return TouchEvent.obtain(buf);
	}

	// native methods
	private static native byte[] touch_native_read(int timeout);
}
