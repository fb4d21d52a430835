package com.telteza.midi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import device.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tests Midi's port and file calls against Device.midiPorts. Each set of values passed to play is
 * stored under the fd that open returned, and a closed fd or a missing file gives -1.
 */
@RunWith(RobolectricTestRunner.class)
public class MidiTest {

	private final Midi midi = new Midi();

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void playsOnAnOpenPortAndFiles() {
		int fd = midi.open("localhost", "5004");
		assertTrue(fd > 0);
		assertEquals(0, midi.play(fd, 10, 0x90, 2, 60, 100));
		assertArrayEquals(new int[] { 10, 0x90, 2, 60, 100 }, Device.midiPorts.get(fd).get(0));
		assertEquals(0, midi.playFile("src/test/assets/midi/beep.mid"));
		assertEquals(0, midi.test());
		assertEquals(0, midi.close(fd));
	}

	@Test
	public void closedPortAndMissingFileFail() {
		int fd = midi.open("localhost", "5004");
		midi.close(fd);
		// After close the fd is gone, so playing on it and closing it again both fail.
		assertEquals(-1, midi.play(fd, 0, 0x80, 2, 60, 0));
		assertEquals(-1, midi.close(fd));
		assertEquals(-1, midi.playFile("src/test/assets/none.mid"));
	}
}
