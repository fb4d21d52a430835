package com.telteza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.telteza.card.CardReader;
import com.telteza.rfid.RfidReader;
import com.telteza.touch.TouchEvent;
import com.telteza.touch.TouchReader;

import device.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs a subclass of BeyondActivity under Robolectric against Device and checks what its readers
 * deliver: touch events through onBeyondTouch, and card and RFID events through log lines under
 * the tag BeyondActivity. Setup waits up to about 2 s for both handlers, which are created off the
 * main thread. Teardown stops the touch and RFID readers.
 */
@RunWith(RobolectricTestRunner.class)
public class BeyondActivityTest {

	/** An app's activity: keeps what reaches onBeyondTouch, which logs nothing. */
	public static class App extends BeyondActivity {
		/**
		 * Copy-on-write, since entries are added on a handler thread while the test thread reads
		 * them.
		 */
		final List<String> touches = new CopyOnWriteArrayList<>();

		@Override
		public void onBeyondTouch(int id, TouchEvent e) {
			touches.add(id + ":" + e.getAction() + "," + e.getX() + "," + e.getY() + "," + e.getPressure());
		}
	}

	private ActivityController<App> controller;
	private App app;

	@Before
	public void start() throws Exception {
		Device.reset();
		controller = Robolectric.buildActivity(App.class).setup();
		app = controller.get();
		// The handlers are set from their looper threads, so they may still be null right after
		// setup.
		for (int i = 0; i < 200 && (app.mHandler == null || app.mHandler2 == null); i++) {
			Thread.sleep(10);
		}
	}

	@After
	public void stop() throws InterruptedException {
		app.stopTouch();
		app.stopRfid();
		// a stopped reader may finish one more read (up to 100 ms): it must not take the next test's records
		Thread.sleep(150);
	}

	private List<String> logs(String prefix) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BeyondActivity")) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	private void await(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 200 && list.size() < size; i++) {
			Thread.sleep(10);
		}
	}

	private List<String> awaitLogs(String prefix) throws InterruptedException {
		// Polls for up to about 2 s, then returns whatever is there, which may be empty.
		for (int i = 0; i < 200 && logs(prefix).isEmpty(); i++) {
			Thread.sleep(10);
		}
		return logs(prefix);
	}

	@Test
	public void startRunsBothLoopersOffTheMainThreadUntilDestroy() throws Exception {
		Looper one = app.mHandler.getLooper();
		Looper two = app.mHandler2.getLooper();
		assertNotSame(one, two);
		assertNotSame(Looper.getMainLooper(), one);
		// Each handler's looper runs on its own live thread, and destroying the activity must end
		// both within 1 s.
		assertTrue(one.getThread().isAlive() && two.getThread().isAlive());
		controller.destroy();
		one.getThread().join(1000);
		two.getThread().join(1000);
		assertFalse(one.getThread().isAlive() || two.getThread().isAlive());
	}

	@Test
	public void stopEndsASuspendedReader() throws Exception {
		RfidReader rfid = new RfidReader();
		CardReader card = new CardReader();
		TouchReader touch = new TouchReader();
		// Each reader is paused before it starts and has no sensor or activity set, so end alone
		// must wake it from the pause wait for the join to succeed.
		rfid.onPause();
		card.onPause();
		touch.onPause();
		Thread[] readers = { rfid, card, touch };
		for (Thread reader : readers) {
			reader.start();
		}
		Thread.sleep(100);
		rfid.end();
		card.end();
		touch.end();
		for (Thread reader : readers) {
			reader.join(1000);
			assertFalse(reader.isAlive());
		}
	}

	@Test
	public void withMaskTheCardReaderParsesCardsAndTouchesAndDropsOtherTypes() throws Exception {
		app.card.setMask(4, 6, new byte[24]);
		// Of the three card-sensor records, the 0x31 one is neither a touch nor a card and must
		// produce nothing. The 0x13 touch reaches onBeyondTouch, and the 0x23 card gives one log
		// line.
		Device.cardRecords.add(Device.record(0x31, 0, 0, "0000000000000000" + "00000000", 0, 0, 0, 0));
		Device.cardRecords.add(Device.record(0x13, 5, 1, "", 9));
		Device.cardRecords.add(Device.record(0x23, 3, 4, "00112233445566ff" + "deadbeef", 2, 1, 0, 1));
		Device.touchRecords.add(Device.record(1, 7, 7, "", 1));
		app.startTouch();
		List<String> cards = awaitLogs("Card event: ");
		await(app.touches, 1);
		assertEquals(1, cards.size());
		// The uid and block appear as the record's lower-case hex text.
		assertEquals("Card event: action = 3, x = 3, y = 4, uid = 00112233445566ff, block = deadbeef, dir = 2\n"
				+ "size = 1\n", cards.get(0));
		assertEquals(List.of("3:3,5,1,9"), app.touches);
		// the touch sensor is not read while a mask is on
		assertEquals(1, Device.touchRecords.size());
	}

	@Test
	public void withoutMaskTheTouchReaderReadsTheTouchSensorUntilStopped() throws Exception {
		Device.touchRecords.add(Device.record(2, 7, 8, "", 60));
		// With no mask set, this card record must stay queued while the touch reader runs.
		Device.cardRecords.add(Device.record(0x21, 1, 1, "0000000000000000" + "00000000", 0, 0, 0, 0));
		app.startTouch();
		await(app.touches, 1);
		assertEquals(List.of("2:2,7,8,60"), app.touches);
		app.stopTouch();
		// The sleeps let the stopped reader finish its last timed read, both before and after the
		// new record arrives; that record must not be delivered.
		Thread.sleep(250);
		Device.touchRecords.add(Device.record(1, 0, 0, "", 1));
		Thread.sleep(250);
		assertEquals(1, app.touches.size());
		assertEquals(1, Device.cardRecords.size());
	}

	@Test
	public void suspendHoldsTouchEventsUntilResume() throws Exception {
		app.startTouch();
		// A record added while the reader is suspended must wait until resumeTouch, neither lost
		// nor delivered early.
		app.suspendTouch();
		Thread.sleep(250);
		Device.touchRecords.add(Device.record(1, 2, 3, "", 4));
		Thread.sleep(250);
		assertTrue(app.touches.isEmpty());
		app.resumeTouch();
		await(app.touches, 1);
		assertEquals(List.of("1:1,2,3,4"), app.touches);
	}

	@Test
	public void firedRfidTagReachesOnBeyondRfid() throws Exception {
		Device.placeTag(5, 6, new byte[] { 1, 2, 3, 4, 5, 6, 7, (byte) 0xab }, new byte[] { 9, 8, 7, 6 });
		app.startRfid();
		// fire returns 0 for the tag placed at (5, 6). The event reaches the activity on another
		// thread, which is why the test waits for the log.
		assertEquals(0, app.rfid.fire(5, 6));
		assertEquals(List.of("Rfid event: action = 1, x = 5, y = 6, uid = 01020304050607ab, block = 09080706, "),
				awaitLogs("Rfid event: "));
	}
}
