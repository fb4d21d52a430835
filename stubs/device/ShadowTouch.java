package device;

import com.telteza.touch.Touch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the touch sensor of the device: reads Device.touchRecords.
 */
@Implements(Touch.class)
public class ShadowTouch {

	@Implementation
	protected static byte[] touch_native_read(int timeout) {
		return Device.take(Device.touchRecords, timeout);
	}
}
