package android.hardware;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one pipe taken from MidiPipeFactory. Every message is three bytes, and the first byte
 * selects the command or the channel.
 */
public class MidiPort  {

	private static final String TAG = "MidiPort";

	private native int native_open(String filename);

	private native void native_write(int fd, byte[] data, int length);

	private native void native_close(int fd);

	private Context mContext;

	/**
	 * Zero means closed; finalize and release depend on that.
	 */
	int fd = 0;
	String pipeName;
	private static final byte[] cmdStop = { (byte) 0xFE, 2, 0 };
	private static final byte[] cmdStart = { (byte) 0xFE, 1, 0 };
	private byte[] noteOff = { 0, 0, 1 };
	private byte[] voiceOff = { 0, 1, 0 };
	private byte[] setTimeout = { (byte) 0xFD, 0, 0 };

	public MidiPort(Context pContext) {
		mContext = pContext;
		pipeName = MidiPipeFactory.getAvailablePipe();
		// With no pipe available, fd stays 0 and the object is left unopened; nothing is thrown.
		if (null == pipeName) {
			Log.e(TAG, "FATAL ERROR: no more MIDI pipe available!!");
		} else {
			Log.d(TAG, "get midiPipe:" + pipeName);
			fd = native_open(pipeName);
			if (fd < 0) {
				Log.e(TAG, "FATAL ERROR: can't open " + pipeName + "!!");
			} else {
				try {
					write(cmdStart);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void open(ParcelFileDescriptor pfd, int speed) throws IOException {

	}

	/**
	 * Silences all 16 channels and sends stop before the pipe is closed, because writes need the
	 * fd that is still open. The slot is then returned to the factory and fd is reset to 0, so
	 * finalize will not release it again. A port with fd 0 (released, or never given a pipe) is
	 * left alone.
	 */
	public void release() {
		if (0 == fd) {
			return;
		}
		allChannelNoteOff();
		allChannelVoiceOff();
		try {
			write(cmdStop);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MidiPipeFactory.release(pipeName);
		native_close(fd);
		Log.e(TAG, "release fd=" + fd);
		fd = 0;
	}

	public  void write(byte[] pData)throws IOException
	{
		native_write(fd, pData, pData.length);
	};


	public void sendBreak() {
	};

	/**
	 * Releases only when fd is nonzero, so a port that was already released is not closed twice.
	 */
	protected void finalize() throws Throwable {
		if (fd != 0) {
			release();
		}
	};

	/**
	 * Packs the low 16 bits big-endian. For example, 300 (0x012C) becomes bytes 0x01 and 0x2C;
	 * higher bits are dropped.
	 */
	public void setVoiceTimeout(int i) {
		try {
			setTimeout[1] = (byte) ((i >> 8) & 0xFF);
			setTimeout[2] = (byte) (i & 0xFF);
			write(setTimeout);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the low 4 bits of i are used, so a channel above 15 wraps around. For example, 17
	 * reaches channel 1.
	 */
	public void allNoteOff(int i) {
		try {
			noteOff[0] = 0;
			noteOff[0] |= (i & 0x0F);
			write(noteOff);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void allVoiceOff(int i) {
		try {
			voiceOff[0] = 0;
			voiceOff[0] |= (i & 0x0F);
			write(voiceOff);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void allChannelNoteOff() {
		for (int i = 0; i < 0x10; i++) {
			allNoteOff(i);
		}
	}

	public void allChannelVoiceOff() {
		for (int i = 0; i < 0x10; i++) {
			allVoiceOff(i);
		}
	}
}
