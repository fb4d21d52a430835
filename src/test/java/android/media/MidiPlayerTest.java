package android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import device.Device;
import device.ShadowMidiPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;

/**
 * Drives MidiPlayer against ShadowMidiPlayer, taken with Shadow.extract, which records the file,
 * the left and right volume and each command byte array the player sends. Every test starts from a
 * reset Device and a fresh player with a completion counter, and tearDown releases that player.
 * The waits poll with short sleeps, so a test that never sees its event fails on the assertion
 * that follows rather than hanging.
 */
@RunWith(RobolectricTestRunner.class)
public class MidiPlayerTest {

	private static final String FILE = new File("src/test/assets/midi/beep.mid").getAbsolutePath();
	private final Context context = RuntimeEnvironment.getApplication();
	private final AtomicInteger prepared = new AtomicInteger();
	private final AtomicInteger completed = new AtomicInteger();
	private MidiPlayer player;
	private ShadowMidiPlayer device;

	@Before
	public void setUp() throws IOException {
		Device.reset();
		player = new MidiPlayer(context);
		device = Shadow.extract(player);
		player.setOnCompletionListener(completed::incrementAndGet);
	}

	@After
	public void tearDown() throws IOException {
		player.release();
	}

	/** Prepares, running the main looper until the prepare listener has been called there. */
	private void prepare() throws Exception {
		// The listener stores 1 if it runs on the main looper and -1 elsewhere; the loop idles
		// that looper for up to about 2 s so that a listener posted there gets to run.
		player.prepare(() -> prepared.set(Looper.myLooper() == Looper.getMainLooper() ? 1 : -1));
		for (int i = 0; i < 200 && prepared.get() == 0; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, prepared.get());
	}

	private void await(AtomicInteger count) throws InterruptedException {
		// Waits up to about 3 s and returns without failing, leaving the caller's assertion to
		// report a timeout.
		for (int i = 0; i < 300 && count.get() == 0; i++) {
			Thread.sleep(10);
		}
	}

	private void assertCommand(int index, int... bytes) {
		// The arguments are ints so that values such as 0x7F can be written plainly; each is cut
		// to its low byte.
		byte[] expected = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			expected[i] = (byte) bytes[i];
		}
		assertArrayEquals(expected, device.commands.get(index));
	}

	@Test
	public void playsAFileFromAPathToTheEndAndCallsTheCompletionListener() throws Exception {
		player.setDataSource(FILE);
		prepare();
		assertEquals(FILE, device.file);
		assertEquals(34, player.getSampleCount());
		player.start();
		assertTrue(player.isPlaying());
		await(completed);
		assertEquals(1, completed.get());
		assertCommand(0, 0x03, 0x04);
		assertThrows(IllegalStateException.class, () -> player.start());
		assertThrows(IllegalStateException.class, () -> player.seekTo(1));
	}

	@Test
	public void assetIsCopiedToTheDeviceFolderAndMissingFilesThrow() throws Exception {
		// midi/beep.mid is read from the assets and copied to /data/tmpMidis/beep.mid, which is
		// the path prepare later hands to the device.
		player.setDataSource("midi/beep.mid");
		assertArrayEquals(Files.readAllBytes(new File(FILE).toPath()),
				Files.readAllBytes(new File("/data/tmpMidis/beep.mid").toPath()));
		assertThrows(IOException.class, () -> player.setDataSource("/data/tmpMidis/none.mid"));
		assertThrows(IOException.class, () -> player.setDataSource("/data/tmpMidis"));
		// The volume set before prepare is what the shadow holds after prepare.
		player.setVolume(1000);
		prepare();
		assertEquals("/data/tmpMidis/beep.mid", device.file);
		assertEquals(800, device.left);
	}

	@Test
	public void pauseStartSeekLoopAndVolumeReachThePlayer() throws Exception {
		// Without a data source, seekTo sends no command.
		player.seekTo(5);
		assertTrue(device.commands.isEmpty());
		player.setDataSource(FILE);
		player.setVolume(10);
		prepare();
		assertEquals(90, device.right);
		player.setLooping(true);
		player.start();
		player.pause();
		assertFalse(player.isPlaying());
		assertTrue(player.isPaused());
		player.restart();
		assertTrue(player.isPlaying());
		player.seekTo(0x01020304);
		// Commands arrive in call order: setLooping(true), start, pause, restart, then seekTo. Its
		// position 0x01020304 goes out as four bytes, high byte first. setVolume, setDataSource
		// and prepare added no command here.
		assertCommand(0, 0x06, 0x07, 0x01);
		assertCommand(1, 0x03, 0x04);
		assertCommand(2, 0x05, 0x06);
		assertCommand(3, 0x03, 0x04);
		assertCommand(4, 0x07, 0x08, 0x01, 0x02, 0x03, 0x04);
		assertTrue(player.isLooping());
	}

	@Test
	public void stopEndsPlaybackWithoutCompletion() throws Exception {
		player.setDataSource(FILE);
		player.setLooping(true);
		prepare();
		player.start();
		Thread.sleep(100);
		player.stop();
		// Index 2 follows setLooping at 0 and start at 1. The sleep that follows gives a
		// completion, if one were posted, time to arrive.
		assertCommand(2, 0x7F, 0x7F);
		Thread.sleep(50);
		assertEquals(0, completed.get());
		assertFalse(player.isPlaying());
		assertThrows(IllegalStateException.class, () -> player.start());
	}

	@Test
	public void seventeenthPlayerThrowsAndReleaseFreesItsSlotOnce() throws Exception {
		List<MidiPlayer> players = new ArrayList<>();
		try {
			// The loop makes fifteen players, which together with the one from setUp fill all
			// sixteen slots.
			for (int i = 1; i < 16; i++) {
				players.add(new MidiPlayer(context));
			}
			assertThrows(IOException.class, () -> new MidiPlayer(context));
			MidiPlayer released = players.remove(0);
			released.release();
			players.add(new MidiPlayer(context));
			// A second release of the same player must not free another slot, so the seventeenth
			// still throws.
			released.release();
			assertThrows(IOException.class, () -> new MidiPlayer(context));
		} finally {
			for (MidiPlayer p : players) {
				p.release();
			}
		}
	}
}
