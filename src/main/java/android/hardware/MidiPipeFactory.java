/*
 * Keeps two process-wide pools of named slots, each tracked as an int bitmask where a set bit
 * marks a free slot. A getter scans from bit 0 upward, clears the first set bit it finds and
 * returns the name stored at that index. The matching release method looks the name up and sets
 * that bit again. Since the masks are shared by every caller, a name should be released only into
 * the pool it came from, and only while it is still held.
 */
package android.hardware;

/**
 * Hands out named pipe slots from static bitmasks; a set bit means the slot is free. The methods
 * are synchronized, so concurrent callers are never given the same slot.
 */
public class MidiPipeFactory {

	private static final String TAG = "MidiPipeFactory";

	/**
	 * Each constant equals 1 << (n - 1), the bit that slot n occupies; the methods below compute
	 * the same shifts directly.
	 */
	public static final int MIDI_PIPE1 = 0x01;
	public static final int MIDI_PIPE2 = 0x02;
	public static final int MIDI_PIPE3 = 0x04;
	public static final int MIDI_PIPE4 = 0x08;
	public static final int MIDI_PIPE5 = 0x10;
	public static final int MIDI_PIPE6 = 0x20;
	public static final int MIDI_PIPE7 = 0x40;
	public static final int MIDI_PIPE8 = 0x80;
	public static final int MIDI_PIPE9 = 0x100;
	public static final int MIDI_PIPE10 = 0x200;
	public static final int MIDI_PIPE11 = 0x400;
	public static final int MIDI_PIPE12 = 0x800;
	public static final int MIDI_PIPE13 = 0x1000;
	public static final int MIDI_PIPE14 = 0x2000;
	public static final int MIDI_PIPE15 = 0x4000;
	public static final int MIDI_PIPE16 = 0x8000;

	public static final int MIDI_PIPE17 = 0x10000;
	public static final int MIDI_PIPE18 = 0x20000;
	public static final int MIDI_PIPE19 = 0x40000;
	public static final int MIDI_PIPE20 = 0x80000;
	public static final int MIDI_PIPE21 = 0x100000;
	public static final int MIDI_PIPE22 = 0x200000;
	public static final int MIDI_PIPE23 = 0x400000;
	public static final int MIDI_PIPE24 = 0x800000;
	public static final int MIDI_PIPE25 = 0x1000000;
	public static final int MIDI_PIPE26 = 0x2000000;
	public static final int MIDI_PIPE27 = 0x4000000;
	public static final int MIDI_PIPE28 = 0x8000000;
	public static final int MIDI_PIPE29 = 0x10000000;
	public static final int MIDI_PIPE30 = 0x20000000;
	public static final int MIDI_PIPE31 = 0x40000000;
	/**
	 * 0x80000000 is the int sign bit, so this constant is negative.
	 */
	public static final int MIDI_PIPE32 = 0x80000000;
	/**
	 * Evaluates to 0xFFFF, one set bit per entry in pipeNames, so all 16 pipes start free.
	 */
	static int availablePipes = (1 << 16) - 1;
	/**
	 * All 32 bits start set, but the player scan only ever clears bits 0 to 15.
	 */
	static int availablePlayers = 0xFFFFFFFF;
	/**
	 * The name at index i belongs to bit i of availablePipes; the same rule links playerNames to
	 * availablePlayers.
	 */
	static final String[] pipeNames = { "midiPipe1", "midiPipe2", "midiPipe3",
			"midiPipe4", "midiPipe5", "midiPipe6", "midiPipe7", "midiPipe8",
			"midiPipe9", "midiPipe10", "midiPipe11", "midiPipe12",
			"midiPipe13", "midiPipe14", "midiPipe15", "midiPipe16" };

	static final String[] playerNames = { "playerPipe1", "playerPipe2",
			"playerPipe3", "playerPipe4", "playerPipe5", "playerPipe6",
			"playerPipe7", "playerPipe8", "playerPipe9", "playerPipe10",
			"playerPipe11", "playerPipe12", "playerPipe13", "playerPipe14",
			"playerPipe15", "playerPipe16", "playerPipe17", "playerPipe18",
			"playerPipe19", "playerPipe20", "playerPipe21", "playerPipe22",
			"playerPipe23", "playerPipe24", "playerPipe25", "playerPipe26",
			"playerPipe27", "playerPipe28", "playerPipe29", "playerPipe30",
			"playerPipe31", "playerPipe32" };

	/**
	 * Claims the lowest free player slot by clearing its bit. For example, with bits 0 and 1
	 * already taken, this returns "playerPipe3". Only the first 16 slots have a player channel,
	 * so this returns null once those 16 are taken.
	 */
	public static synchronized String getAvailableMidiPlayer() {
		for (int i = 0; i < 16; i++) {
			if (0 != (availablePlayers & (1 << i))) {
				availablePlayers &= ~(1 << i);
				return playerNames[i];
			}
		}
		return null;
	}

	/**
	 * With availablePipes = 0xFFFE, bit 0 is clear and bit 1 is set, so this returns "midiPipe2"
	 * and leaves 0xFFFC; a mask with no bits left in range gives null.
	 */
	public static synchronized String getAvailablePipe() {
		for (int i = 0; i < pipeNames.length; i++) {
			if (0 != (availablePipes & (1 << i))) {
				availablePipes &= ~(1 << i);
				return pipeNames[i];
			}
		}
		return null;
	}

	/**
	 * A null or unknown name matches no entry, since String.equals returns false for it, so the
	 * mask is unchanged; setting a bit that is already set also changes nothing.
	 */
	public static synchronized void releasePlayer(String pn) {
		for (int i = 0; i < playerNames.length; i++) {
			if (playerNames[i].equals(pn)) {
				availablePlayers |= (1 << i);
			}
		}
	}

	/**
	 * Same lookup as releasePlayer, applied to the generic pipe pool.
	 */
	public static synchronized void release(String pn) {
		for (int i = 0; i < pipeNames.length; i++) {
			if (pipeNames[i].equals(pn)) {
				availablePipes |= (1 << i);
			}
		}
	}
};
