package device;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the table's hardware (LED matrix, card and touch sensor, RFID reader, MIDI synth),
 * which is not here: the state that the shadows in this folder share. A run puts its input here and
 * reads here what reached the device; a test resets it first.
 */
public final class Device {
	// card sensor
	public static int maskRows;
	public static int maskCols;
	public static byte[] mask;
	/** cards lying on the sensor, raw records in CardEvent's layout */
	public static final List<byte[]> cards = new CopyOnWriteArrayList<>();
	/** records the card sensor reports next, first byte 0x1N (touch) or 0x2N (card) */
	public static final BlockingQueue<byte[]> cardRecords = new LinkedBlockingQueue<>();
	/** uid and block sent by updateItemInfo, by item index */
	public static final Map<Integer, byte[][]> items = new ConcurrentHashMap<>();
	// touch sensor: records of action, x, y, pressure
	public static final BlockingQueue<byte[]> touchRecords = new LinkedBlockingQueue<>();
	// RFID reader: tags (uid, block) by position, and the records it reports next
	public static final Map<String, byte[][]> tags = new ConcurrentHashMap<>();
	public static final BlockingQueue<byte[]> rfidRecords = new LinkedBlockingQueue<>();
	// LED matrix: colours by position, and the characters drawText put there (code, colour)
	public static final Map<String, Integer> pixels = new ConcurrentHashMap<>();
	public static final Map<String, int[]> texts = new ConcurrentHashMap<>();
	// MIDI: the values played on each open port, and the pipes by fd
	public static final AtomicInteger nextFd = new AtomicInteger(3);
	public static final Map<Integer, List<int[]>> midiPorts = new ConcurrentHashMap<>();
	public static final Map<Integer, Pipe> pipes = new ConcurrentHashMap<>();

	/** A MIDI pipe: its name and the bytes written to it until it was closed. */
	public static final class Pipe {
		public final String name;
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		public volatile boolean open = true;

		Pipe(String name) {
			this.name = name;
		}
	}

	public static void reset() {
		maskRows = 0;
		maskCols = 0;
		mask = null;
		cards.clear();
		cardRecords.clear();
		items.clear();
		touchRecords.clear();
		tags.clear();
		rfidRecords.clear();
		pixels.clear();
		texts.clear();
		midiPorts.clear();
		pipes.clear();
	}

	public static String at(int x, int y) {
		return x + "," + y;
	}

	public static void placeTag(int x, int y, byte[] uid, byte[] block) {
		tags.put(at(x, y), new byte[][] { uid.clone(), block.clone() });
	}

	/** A raw record: head, x, y, the ASCII of hex, then the tail bytes. */
	public static byte[] record(int head, int x, int y, String hex, int... tail) {
		byte[] r = new byte[3 + hex.length() + tail.length];
		r[0] = (byte) head;
		r[1] = (byte) x;
		r[2] = (byte) y;
		for (int i = 0; i < hex.length(); i++) {
			r[3 + i] = (byte) hex.charAt(i);
		}
		for (int i = 0; i < tail.length; i++) {
			r[3 + hex.length() + i] = (byte) tail[i];
		}
		return r;
	}

	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			sb.append(String.format("%02x", v & 0xff));
		}
		return sb.toString();
	}

	/** The next queued record, waiting up to to ms, else null. */
	static byte[] take(BlockingQueue<byte[]> queue, int to) {
		try {
			return queue.poll(to, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return null;
		}
	}
}
