package com.telteza.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests Card and CardEvent against the card sensor in Device. Records are built with Device.record
 * from a head, x, y, sixteen hex characters of uid and eight of block, then a tail that these
 * tests read as direction, old x, old y and side.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

	private final Card card = new Card();

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void maskAndPlacedCardsAreReadBack() {
		assertFalse(card.hasMask());
		card.setMask(3, 5, new byte[15]);
		assertTrue(card.hasMask());
		// The mask is 3 rows by 5 columns, so width is 5 and height 3.
		assertEquals(5, card.width(CardEvent.UP));
		assertEquals(3, card.height(CardEvent.UP));
		Device.cards.add(Device.record(1, 1, 2, "0000000000000001" + "00000010", CardEvent.LEFT, 0, 0, 1));
		Device.cards.add(Device.record(1, 4, 0, "a1b2c3d4e5f60718" + "ff00ff00", CardEvent.BOTTOM, 0, 0, 2));
		assertEquals(2, card.count());
		CardEvent second = card.get(1);
		assertEquals(4, second.getX());
		assertArrayEquals(new byte[] { (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4, (byte) 0xe5, (byte) 0xf6, 7, 0x18 },
				second.getUid());
		// The hex text ff00ff00 becomes the four signed bytes -1, 0, -1, 0.
		assertArrayEquals(new byte[] { -1, 0, -1, 0 }, second.getBlock());
		assertEquals(CardEvent.BOTTOM, second.getDirection());
		assertEquals(CardEvent.SIDE_REVERSE, second.getSide());
		assertEquals("0000000000000001", CardEvent.bytesToHexString(card.clicked(1, 2).getUid()));
		assertEquals(0, card.updateItemInfo(7, second));
		// updateItemInfo sends the uid and block back as hex text, so the stored bytes read as the
		// same strings the record held.
		assertEquals("a1b2c3d4e5f60718", new String(Device.items.get(7)[0]));
		assertEquals("ff00ff00", new String(Device.items.get(7)[1]));
	}

	@Test
	public void noCardGivesNullAndNullItemIsRefusedBeforeTheDevice() {
		assertNull(card.get(0));
		assertNull(card.clicked(1, 1));
		Device.cards.add(Device.record(1, 1, 2, "0000000000000001" + "00000010", 0, 0, 0, 0));
		// Index 1 is past the only card and (2, 1) holds no card, so both calls give null.
		assertNull(card.get(1));
		assertNull(card.clicked(2, 1));
		// The -3 comes back before the device is asked, since Device.items stays empty.
		assertEquals(-3, card.updateItemInfo(0, null));
		assertTrue(Device.items.isEmpty());
	}

	@Test
	public void eventParsingKeepsOldPositionOnlyWhenMovingAndCopiesDeeply() {
		CardEvent moving = CardEvent.obtain(Device.record(CardEvent.ACTION_MOVING, 5, 6, "0000000000000000" + "00000000", 0, 3, 4, 0));
		assertEquals(3, moving.getOldX());
		assertEquals(4, moving.getOldY());
		CardEvent down = CardEvent.obtain(Device.record(CardEvent.ACTION_DOWN, 5, 6, "0000000000000000" + "00000000", 0, 3, 4, 0));
		// For ACTION_DOWN the old position is the new one, (5, 6), and the tail's 3 and 4 are
		// dropped.
		assertEquals(5, down.getOldX());
		assertEquals(6, down.getOldY());
		CardEvent copy = new CardEvent(moving);
		assertNotSame(moving.getUid(), copy.getUid());
		assertArrayEquals(moving.getBlock(), copy.getBlock());
		assertEquals(3, copy.getOldX());
		assertEquals("00ff7f80", CardEvent.bytesToHexString(CardEvent.hexStringToBytes("00ff7f80")));
		// An odd trailing character is dropped, so abc gives the single byte 0xab.
		assertArrayEquals(new byte[] { (byte) 0xab }, CardEvent.hexStringToBytes("abc"));
	}
}
