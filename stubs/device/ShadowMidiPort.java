package device;

import android.hardware.MidiPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the MIDI pipes of the device: each opened pipe keeps its bytes in Device.pipes.
 */
@Implements(MidiPort.class)
public class ShadowMidiPort {

	@Implementation
	protected int native_open(String filename) {
		int fd = Device.nextFd.getAndIncrement();
		Device.pipes.put(fd, new Device.Pipe(filename));
		return fd;
	}

	@Implementation
	protected void native_write(int fd, byte[] data, int length) {
		Device.pipes.get(fd).bytes.write(data, 0, length);
	}

	@Implementation
	protected void native_close(int fd) {
		Device.pipes.get(fd).open = false;
	}
}
