package device;

import com.telteza.midi.Midi;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the MIDI port of the device: each open fd keeps what was played on it in
 * Device.midiPorts.
 */
@Implements(Midi.class)
public class ShadowMidi {

	@Implementation
	protected static int midi_native_open(String host, String port) {
		int fd = Device.nextFd.getAndIncrement();
		Device.midiPorts.put(fd, new CopyOnWriteArrayList<>());
		return fd;
	}

	@Implementation
	protected static int midi_native_play(int fd, int time, int type, int channel, int data1, int data2) {
		List<int[]> played = Device.midiPorts.get(fd);
		if (played == null) {
			return -1;
		}
		played.add(new int[] { time, type, channel, data1, data2 });
		return 0;
	}

	@Implementation
	protected static int midi_native_playfile(String filename) {
		return new File(filename).isFile() ? 0 : -1;
	}

	@Implementation
	protected static int midi_native_close(int fd) {
		return Device.midiPorts.remove(fd) != null ? 0 : -1;
	}
}
