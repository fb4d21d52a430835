package device;

import android.media.MidiPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the MIDI file player of the device, one per MidiPlayer: it loads the file, keeps the
 * commands sent to it and plays one sample a millisecond.
 */
@Implements(MidiPlayer.class)
public class ShadowMidiPlayer {

	static {
		// the device's folder, where setDataSource copies assets
		new File("/data/tmpMidis").mkdirs();
	}

	public final List<byte[]> commands = new CopyOnWriteArrayList<>();
	public String file;
	public int left;
	public int right;
	private int sampleCount;
	private int position;
	private boolean playing;
	private boolean paused;
	private boolean looping;
	private boolean stopped;
	private boolean waiting;

	@Implementation
	protected synchronized int native_play_midi(String fileName, byte pipeChar, int l, int r) {
		if (fileName == null || !new File(fileName).isFile()) {
			return -1;
		}
		file = fileName;
		left = l;
		right = r;
		sampleCount = (int) new File(fileName).length();
		position = 0;
		stopped = false;
		return 0;
	}

	@Implementation
	protected synchronized void native_send_cmd(byte[] data, int length) {
		commands.add(Arrays.copyOf(data, length));
		if (data[0] == 0x03) {
			playing = true;
			paused = false;
		} else if (data[0] == 0x05) {
			paused = true;
		} else if (data[0] == 0x7F) {
			stopped = true;
		} else if (data[0] == 0x06) {
			looping = data[2] == 0x01;
		} else if (data[0] == 0x07) {
			position = ByteBuffer.wrap(data, 2, 4).getInt();
		}
		notifyAll();
	}

	@Implementation
	protected synchronized int native_get_sample_count() {
		return sampleCount;
	}

	@Implementation
	protected synchronized int native_wait_complete() throws InterruptedException {
		waiting = true;
		try {
			while (!stopped) {
				wait(1);
				if (playing && !paused && ++position >= sampleCount) {
					if (!looping) {
						return 1;
					}
					position = 0;
				}
			}
			return 0;
		} finally {
			waiting = false;
			notifyAll();
		}
	}

	@Implementation
	protected synchronized void native_stop_wait() throws InterruptedException {
		while (!stopped || waiting) {
			wait();
		}
	}
}
