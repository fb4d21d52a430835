import com.telteza.app.BeyondActivity;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts BeyondActivity under Robolectric on the stand-in device (stubs/), puts a card, a touch and
 * an RFID tag there, and prints the activity's log lines:
 * mvn -q test -Dtest=BeyondStart
 */
@RunWith(RobolectricTestRunner.class)
public class BeyondStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		BeyondActivity activity = Robolectric.buildActivity(BeyondActivity.class).setup().get();
		// The handlers are created on the activity's own looper threads and may still be null
		// right after setup; this loop waits with no time limit.
		while (activity.mHandler == null || activity.mHandler2 == null) {
			Thread.sleep(10);
		}
		// a 4x4 mask, so the card reader reads the card sensor
		activity.card.setMask(4, 4, new byte[16]);
		// a card put down at (1, 2), facing up, and a finger touching (3, 3)
		Device.cardRecords.add(Device.record(0x21, 1, 2, "0102030405060708" + "0a0b0c0d", 1, 0, 0, 1));
		Device.cardRecords.add(Device.record(0x11, 3, 3, "", 40));
		Device.placeTag(2, 0, new byte[] { 1, 35, 69, 103, -119, -85, -51, -17 }, new byte[] { 0, 0, 0, 42 });
		activity.startTouch();
		activity.startRfid();
		// Makes the reader report the tag placed at (2, 0); fire gives 0 when a tag lies there and
		// -1 when none does.
		activity.rfid.fire(2, 0);
		// Gives the reader threads time to deliver; nothing is asserted, the run only prints log
		// lines.
		Thread.sleep(500);
		activity.stopTouch();
		activity.stopRfid();
	}
}
