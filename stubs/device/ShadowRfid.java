package device;

import com.telteza.rfid.Rfid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the RFID reader of the device: fires at the tags placed in Device.
 */
@Implements(Rfid.class)
public class ShadowRfid {

	@Implementation
	protected static int rfid_native_fire(int x, int y) {
		return rfid_native_fire2(x, y, 0);
	}

	@Implementation
	protected static int rfid_native_fire2(int x, int y, int dir) {
		byte[][] tag = Device.tags.get(Device.at(x, y));
		if (tag == null) {
			return -1;
		}
		// action down, x, y, uid and block as hex text, dir: RfidEvent's layout
		Device.rfidRecords.add(Device.record(1, x, y, Device.hex(tag[0]) + Device.hex(tag[1]), dir));
		return 0;
	}

	@Implementation
	protected static byte[] rfid_native_read(int timeout) {
		return Device.take(Device.rfidRecords, timeout);
	}

	@Implementation
	protected static int rfid_native_write(int x, int y, byte[] buffer) {
		byte[][] tag = Device.tags.get(Device.at(x, y));
		if (tag == null) {
			return -1;
		}
		System.arraycopy(buffer, 0, tag[1], 0, 4);
		return 0;
	}
}
