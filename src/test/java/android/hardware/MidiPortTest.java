/*
 * Checks the bytes MidiPort writes to the pipe it opens in Device, and how ports share the sixteen
 * pipes, which are named from midiPipe1. Each test starts from a reset Device.
 */
package android.hardware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import device.Device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MidiPortTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Device.reset();
	}

	@Test
	public void portSendsStartCommandsAndSilencesOnRelease() {
		MidiPort port = new MidiPort(context);
		Device.Pipe pipe = Device.pipes.get(port.fd);
		assertEquals("midiPipe1", pipe.name);
		port.allNoteOff(17);
		port.allVoiceOff(3);
		port.setVoiceTimeout(300);
		// The twelve bytes are what the constructor and the three calls write, in call order; 300
		// is 0x012C, whose two bytes close the array.
		assertArrayEquals(new byte[] { (byte) 0xFE, 1, 0, 1, 0, 1, 3, 1, 0, (byte) 0xFD, 1, 0x2C },
				pipe.bytes.toByteArray());
		port.release();
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// release keeps the earlier bytes, then adds two three-byte commands for each channel 0 to
		// 15, then a closing FE 2 0.
		expected.write(pipe.bytes.toByteArray(), 0, 12);
		for (int i = 0; i < 16; i++) {
			expected.write(new byte[] { (byte) i, 0, 1 }, 0, 3);
		}
		for (int i = 0; i < 16; i++) {
			expected.write(new byte[] { (byte) i, 1, 0 }, 0, 3);
		}
		expected.write(new byte[] { (byte) 0xFE, 2, 0 }, 0, 3);
		assertArrayEquals(expected.toByteArray(), pipe.bytes.toByteArray());
		assertFalse(pipe.open);
		assertEquals(0, port.fd);
	}

	@Test
	public void portsTakeTheLowestFreePipeAndTheSeventeenthStaysUnopened() {
		List<MidiPort> ports = new ArrayList<>();
		try {
			for (int i = 0; i < 16; i++) {
				ports.add(new MidiPort(context));
			}
			MidiPort none = new MidiPort(context);
			assertEquals(0, none.fd);
			assertEquals(null, none.pipeName);
			// Releasing the third port frees midiPipe3, and the next port takes it as the lowest
			// free pipe rather than a higher one.
			ports.get(2).release();
			ports.set(2, new MidiPort(context));
			assertEquals("midiPipe3", ports.get(2).pipeName);
		} finally {
			for (MidiPort port : ports) {
				port.release();
			}
		}
	}
}
