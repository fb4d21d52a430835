/*
 * Drives a native MIDI player that is tied to one player slot claimed from MidiPipeFactory and
 * turned into a channel byte. setDataSource resolves the file, and prepare starts a thread that
 * launches native playback and then blocks until it ends. Commands such as start, pause, seek and
 * loop are short byte arrays passed through native_send_cmd. The Handler created in the
 * constructor carries the prepared signal back to the constructing thread, while the completion
 * listener runs on the play thread. Once playback ends, start and seekTo throw.
 */
package android.media;

import android.content.Context;
import android.hardware.MidiPipeFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays a MIDI file through one of the 16 player slots that map to a channel character.
 */
public class MidiPlayer {

	private static final String TAG = "MidiPlayer";
	private Context mContext;
	private String mFilePath;
	private OnMidiCompletionListener mOnCompletionListener;
	private Boolean bPaused = false;
	private Boolean bPlayed = false;
	private String playerPipe = null;
	private byte pipeChar;
	private String backPipe = "unKnownPipe";
	/**
	 * Clamped to 90..800 by setVolume and read only when the prepare thread starts, so a change
	 * reaches the next prepare, not a thread already playing.
	 */
	private int volume = 800;
	private int sampleCount = 0;
	private Thread midiPlayThread;
	private boolean isLooping = false;
	/**
	 * Set by waitPlayComplete and never cleared in this class.
	 */
	private boolean isCompleted = false;
	private Handler handler;
	private OnPrepareCompleteListener onPrepareCompleteListener = null;
	
	public interface OnPrepareCompleteListener{
		public void onPrepareComplete(); 
	}
	public interface OnMidiCompletionListener{
		public void onCompletion(); 
	}

	private static final byte[] cmdStop = { 0x7F, 0x7F };
	private static final byte[] cmdStart = { 0x03, 0x04 };
	private static final byte[] cmdPause = { 0x05, 0x06 };
	private static final byte[] setLoop = {0x06,0x07,0x01};
	private static final byte[] setNotLoop = {0x06,0x07,0x02};
	/**
	 * Not static because seekTo overwrites bytes 2 to 5 on every call.
	 */
	private byte[] cmdSeekTo = {0x07, 0x08, 0, 0, 0, 0};

	// Maps a player pipe name to the channel character used by the native player
	private byte getPipeChar(String pipeName) {
		if ("playerPipe1".equals(pipeName)) {
			backPipe = "backPipe1";
			return 0x48;
		} else if ("playerPipe2".equals(pipeName)) {
			backPipe = "backPipe2";
			return 0x49;
		} else if ("playerPipe3".equals(pipeName)) {
			backPipe = "backPipe3";
			return 0x4a;
		} else if ("playerPipe4".equals(pipeName)) {
			backPipe = "backPipe4";
			return 0x4b;
		} else if ("playerPipe5".equals(pipeName)) {
			backPipe = "backPipe5";
			return 0x4c;
		} else if ("playerPipe6".equals(pipeName)) {
			backPipe = "backPipe6";
			return 0x4d;
		} else if ("playerPipe7".equals(pipeName)) {
			backPipe = "backPipe7";
			return 0x4e;
		} else if ("playerPipe8".equals(pipeName)) {
			backPipe = "backPipe8";
			return 0x4f;
		} else if ("playerPipe9".equals(pipeName)) {
			backPipe = "backPipe9";
			return 0x50;
		} else if ("playerPipe10".equals(pipeName)) {
			backPipe = "backPipe10";
			return 0x51;
		} else if ("playerPipe11".equals(pipeName)) {
			backPipe = "backPipe11";
			return 0x52;
		} else if ("playerPipe12".equals(pipeName)) {
			backPipe = "backPipe12";
			return 0x53;
		} else if ("playerPipe13".equals(pipeName)) {
			backPipe = "backPipe13";
			return 0x54;
		} else if ("playerPipe14".equals(pipeName)) {
			backPipe = "backPipe14";
			return 0x55;
		} else if ("playerPipe15".equals(pipeName)) {
			backPipe = "backPipe15";
			return 0x56;
		} else if ("playerPipe16".equals(pipeName)) {
			backPipe = "backPipe16";
			return 0x57;
		} else {
			// Any other name gets 'x', and backPipe keeps its previous value.
			return 'x';
		}
	}

	private native int native_play_midi(String fileName, byte pipeChar, int l, int r);
	private native void native_stop_wait();
	private native void native_send_cmd(byte[] data, int length);
	private native int native_wait_complete();
	private native int native_get_sample_count();

	public MidiPlayer(Context pContext) throws IOException {
		mContext = pContext;
		playerPipe = MidiPipeFactory.getAvailableMidiPlayer();
		if (null == playerPipe) {
			Log.e(TAG, "FATAL ERROR: no more MIDI player pipe available!!");
			// Throwing here ensures no player object exists without a slot.
			throw new IOException("FATAL ERROR: no more MIDI player pipe"
					+ "(max count <= 16) available!!");
		} else {
			pipeChar = getPipeChar(playerPipe);
			Log.d(TAG, "get midiPipe:" + playerPipe + ",char is:" + pipeChar);
		}
		mOnCompletionListener = null;

		// A Handler made with no arguments uses the Looper of the constructing thread, so the
		// prepare listener runs there rather than on the play thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// 0xFF is the code the play thread sends once native_play_midi returns 0.
				if (msg.what==0xFF)
				{
					if(onPrepareCompleteListener!=null){
						onPrepareCompleteListener.onPrepareComplete();
					}
				}
			};

		};
	};

	/**
	 * An absolute path must name an existing regular file; any other path is opened as an asset
	 * and copied under its base name, so "sounds/ring.mid" becomes "/data/tmpMidis/ring.mid", and
	 * two assets sharing a base name overwrite the same copy.
	 */
	public void setDataSource(String path) throws IOException,
			IllegalArgumentException, SecurityException, IllegalStateException {

		String newPath = null;
		if (path.startsWith("/")) {
			File file = new File(path);
			if (!file.exists() || file.isDirectory()) {
				Log.e(TAG, "Error!!!!!!!!!!!!! there is no file:" + path);
				throw new IOException("there is no file:" + path);
			}
			mFilePath = path;
		} else {

			int myIndex = path.lastIndexOf('/');
			if (myIndex < 0) {
				newPath = path;
			} else {
				newPath = path.substring(myIndex + 1);
			}
			// Both streams are closed on success and when open, read or write throws.
			try (OutputStream myOutput = new FileOutputStream("/data/tmpMidis/"
					+ newPath);
					InputStream myInput = mContext.getAssets().open(path)) {
				byte[] buffer = new byte[1024];
				int length = myInput.read(buffer);
				// The copy stops at the first read that returns 0 or -1.
				while (length > 0) {
					myOutput.write(buffer, 0, length);
					length = myInput.read(buffer);
				}
				myOutput.flush();
			}
			mFilePath = "/data/tmpMidis/" + newPath;
			Log.e(TAG, "the path is:" + path);
		}

	}

	public void prepare() throws IOException, IllegalStateException {
		midiPlayThread = new Thread(new Runnable() {
			public void run() {
				int ret = native_play_midi(mFilePath, pipeChar, volume, volume);
				// A nonzero result is only logged, so neither listener is called.
				if (0 != ret) {
					Log.e(TAG, "kestrel:error ret=" + ret + "," + mFilePath
							+ " prepare failed!!!");
				} else 
				{
					// The prepared signal is sent before waitPlayComplete blocks this thread for
					// the whole playback.
					handler.sendMessage(handler.obtainMessage(0xFF));
					if (waitPlayComplete()) {
						Log.d(TAG, "kestrel,midi play complete.......");
						onComplete();
					} else {
						Log.d(TAG, "kestrel,midi force stop.......");
					}
				}
			}
		});
		midiPlayThread.start();
	}
	
	
	public void prepare(OnPrepareCompleteListener l) throws IOException, IllegalStateException {
		setOnPrepareCompleteListener(l);
		prepare();
	};

	private void onComplete() {
		if (null != mOnCompletionListener) {
			mOnCompletionListener.onCompletion();
		}

	}

	/**
	 * isCompleted is set whatever the result, so a forced stop also blocks later start and seekTo;
	 * true means the native side returned 1.
	 */
	private boolean waitPlayComplete() {
		int result = native_wait_complete();
		Log.d(TAG, "waitPlayComplete-------------------->result=" + result);
		isCompleted = true;
		return (1 == result);
	}

	public void start() {
		if (isCompleted) {
			throw new IllegalStateException("this player was in completed state");
		}
		bPlayed = true;
		bPaused = false;
		// sampleCount is refreshed before the start command is sent.
		sampleCount = native_get_sample_count();
		try {
			sendCommond(cmdStart, cmdStart.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setVolume(int v) {
		// Clamps the input, so 50 becomes 90 and 1000 becomes 800.
		if (v < 90) {
			v = 90;
		} else if (v > 800) {
			v = 800;
		}
		volume = v;
	}

	public void stop() throws IOException, IllegalArgumentException {
		// The flags are cleared before the command, so isPlaying is false even if sending throws.
		bPlayed = false;
		bPaused = false;
		sendCommond(cmdStop, cmdStop.length);
		native_stop_wait();
	}

	public void restart() throws IOException, IllegalArgumentException {
		// A playing player seeks to sample 1, a paused one resumes, and any other state does
		// nothing.
		if (isPlaying()) {
			seekTo(1);
		} else if (isPaused()) {
			start();
		}

	}

	public void release() throws IOException, IllegalArgumentException {
		// stop runs first, so if it throws, the slot stays claimed.
		stop();
		MidiPipeFactory.releasePlayer(playerPipe);
		// A second release frees no slot, which another player may hold by then.
		playerPipe = null;
	}

	public void seekTo(int samples) {
		if (isCompleted) {
			throw new IllegalStateException("this player was in completed state");
		}
		sampleCount = native_get_sample_count();
		// A count of 0 skips the seek and sends nothing.
		if (sampleCount == 0) {
			Log.e(TAG, "kestrel,seekTo do nothing,sampleCount=0!!!.......");
			return;
		}

		// Big-endian packing: 0x01020304 fills bytes 2 to 5 with 01 02 03 04; the byte cast keeps
		// the low 8 bits of the sign-extending shift.
		cmdSeekTo[2] = (byte) (samples >> 24);
		cmdSeekTo[3] = (byte) ((samples >> 16) & 0xff);
		cmdSeekTo[4] = (byte) ((samples >> 8) & 0xff);
		cmdSeekTo[5] = (byte) (samples & 0xff);
		try {
			sendCommond(cmdSeekTo, cmdSeekTo.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getSampleCount() {
		sampleCount = native_get_sample_count();
		return sampleCount;
	}

	public void pause() {
		// bPlayed is left unchanged, so isPlaying turns false while isPaused turns true.
		bPaused = true;
		try {
			sendCommond(cmdPause, cmdPause.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendCommond(byte[] data, int length) throws IOException,
			IllegalArgumentException {
		native_send_cmd(data, length);
	}

	public boolean isPlaying() {
		return (bPlayed && !bPaused);
	}

	public boolean isPaused() {
		return bPaused;
	}
	public boolean isLooping() {
		return isLooping;
	}
	public void setLooping(boolean isLooping) {
		// The local flag changes only when the command is sent without an exception.
		if (isLooping)
		{
			try {
				sendCommond(setLoop, setLoop.length);
				this.isLooping = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
			
		else
		{
			
			try {
				sendCommond(setNotLoop, setNotLoop.length);
				this.isLooping = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void setOnPrepareCompleteListener(OnPrepareCompleteListener l) {
		onPrepareCompleteListener = l;
	}
	public void setOnCompletionListener(OnMidiCompletionListener l) {
		mOnCompletionListener = l;
	}
	public void  resetOnCompletionListener() {
		mOnCompletionListener = null;
	}
}
