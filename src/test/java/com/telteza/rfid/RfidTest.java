package com.telteza.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests Rfid against the tags placed in Device. fire on a tag's position queues an event that read
 * returns, and write changes that tag's block. With no tag, fire and write give -1, and read
 * returns null after its timeout.
 */
@RunWith(RobolectricTestRunner.class)
public class RfidTest {

	private final Rfid rfid = new Rfid();

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void firedTagIsReadAndWrittenThroughTheReader() {
		Device.placeTag(3, 4, new byte[] { 0, 1, 2, 3, 4, 5, 6, (byte) 0xfe }, new byte[] { 1, 1, 1, 1 });
		assertEquals(0, rfid.open(3, 4));
		assertEquals(0, rfid.fire(3, 4));
		RfidEvent e = rfid.read(100);
		assertEquals(RfidEvent.ACTION_DOWN, e.getAction());
		assertEquals(3, e.getX());
		assertEquals(4, e.getY());
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, (byte) 0xfe }, e.getUid());
		assertEquals(0, rfid.write(3, 4, new byte[] { 9, 8, 7, 6, 5 }));
		// The block holds four bytes, so the fifth written byte is dropped.
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, Device.tags.get("3,4")[1]);
		// This fire passes a direction, which comes back as dir along with the block just written.
		assertEquals(0, rfid.fire(3, 4, 2));
		RfidEvent fired = rfid.read(100);
		assertArrayEquals(new byte[] { 9, 8, 7, 6 }, fired.getBlock());
		assertEquals(2, fired.dir);
		RfidEvent copy = new RfidEvent(fired);
		assertNotSame(fired.getUid(), copy.getUid());
		assertArrayEquals(fired.getUid(), copy.getUid());
		assertEquals(0, rfid.ctlLed(copy.getUid(), new byte[] { 1, 0, 0, 0 }));
		rfid.setProtocol(Rfid.P14443A);
		assertEquals(0, rfid.close(3, 4));
	}

	@Test
	public void noTagNoWriteAndNothingToRead() {
		assertEquals(-1, rfid.fire(0, 0));
		assertEquals(-1, rfid.write(0, 0, new byte[] { 1, 2, 3, 4 }));
		assertNull(rfid.read(10));
	}
}
