/*
 * Holds one decoded card event and builds it from the fixed-layout byte record that native code
 * returns: action, position, previous position, card uid and block, direction and side. obtain and
 * recycle form an object pool guarded by sPoolSync, but MAX_POOL_SIZE is 0, so recycle never
 * stores an event and obtain always allocates a new one. The hex helpers convert between byte
 * arrays and lowercase hex text, which is how uid and block are carried inside the record.
 */
package com.telteza.card;

public final class CardEvent {
    
	public final static int ACTION_DOWN = 0x1;
	public final static int ACTION_UP = 0x2;
	public final static int ACTION_MOVING = 0x3;
	public final static int ACTION_FINGER_DOWN = 0x4;
	public final static int ACTION_FINGER_UP = 0x5;
    public final static int ACTION_NOFOUND = 0x6;
	public final static int ACTION_FIRED = 0x7;
	public final static int ACTION_CONFLICT = 0x8;
	public final static int ACTION_ERR_CORRECT = 0x9;

	public final static int LEFT = 0x0;
    public final static int UP = 0x1;
    public final static int RIGHT = 0x2;
    public final static int BOTTOM = 0x3;
    public final static int UNKOWN = 0xff;

	public final static int SIDE_UNKOWN = 0x0;
	public final static int SIDE_POSITIVE = 0x1;
	public final static int SIDE_REVERSE = 0x2;
    
    public int action;
    public int x;
    public int y;
    public int oldx;
    public int oldy;
    public byte[] uid;
    public byte[] block;
    public int dir;
	public int side;

	private static final Object sPoolSync = new Object();
	private static CardEvent sPool;
	private static int sPoolSize = 0;
	private static final int MAX_POOL_SIZE = 0;// 取消循环利用
	private CardEvent next;
	
	public static CardEvent obtain(byte[] data) {
		synchronized (sPoolSync) {
			if (sPool != null) {
				CardEvent m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				initData(m, data);
				return m;
			}
		}
		return new CardEvent(data);
	}
	
	public void recycle() {
		synchronized (sPoolSync) {
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
			}
		}
	}

	// Layout: action, x, y, 16 hex chars uid, 8 hex chars block, dir, oldx, oldy, side
	private static void initData(CardEvent e, byte[] d) {
		// The record needs at least 31 bytes: the 16 uid characters decode to 8 bytes and the 8
		// block characters to 4 bytes, and d[28], d[29] and d[30] come after the direction byte.
		e.action = d[0];
		// x and y keep the byte's sign, so a raw 0x90 reads as -112; only dir is masked to 0..255,
		// which lets 0xff arrive as UNKOWN.
		e.x = d[1];
		e.y = d[2];		
		byte[] u = new byte[16];
		for (int i = 0; i < 16; i++) {
			u[i] = d[3 + i];
		}
		e.uid = hexStringToBytes(new String(u));
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = d[19 + i];
		}
		e.block = hexStringToBytes(new String(b));
		e.dir = (d[27] & 0xff);
		
		// Only moving events carry a previous position; for every other action oldx and oldy equal
		// x and y, so callers can always read them.
		if (e.action == ACTION_MOVING) {
		    e.oldx = d[28];
		    e.oldy = d[29];
		} else {
		    e.oldx = e.x;
		    e.oldy = e.y;
		}
		
		e.side = (d[30]);
	}
    private CardEvent(byte[] d) {
		initData(this, d);
    }
    
    public CardEvent(CardEvent e) {
        if (this == e) return;
        this.action = e.action;
        this.x = e.x;
        this.y = e.y;
        // The copy is deep: uid and block are new arrays, so later changes to the source's arrays
        // do not reach the copy; both must be non-null.
        this.uid = new byte[e.uid.length];
        for (int i = 0; i < e.uid.length; i++) {
            this.uid[i] = e.uid[i];
        }
        this.block = new byte[e.block.length];
        for (int i =0; i < e.block.length; i++) {
            this.block[i] = e.block[i];
        }
        this.dir = e.dir;
        this.oldx = e.oldx;
        this.oldy = e.oldy;

        this.side = e.side;
    }
    
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getOldX() {
    	return oldx;
    }
    
    public int getOldY() {
    	return oldy;
    }
    
    public void setOldY(int y) {
    	this.oldy = y;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }

    public byte[] getBlock() {
        return block;
    }

    public void setBlock(byte[] block) {
        this.block = block;
    }

    public int getDirection() {
        return dir;
    }

	public int getSide() {
		return side;
	}

    public void setDirection(int dir) {
        this.dir = dir;
    }

	public static byte charToByte(char c) {
		// Only lowercase hex digits are recognised; indexOf yields -1 for any other character.
		return (byte) "0123456789abcdef".indexOf(c);
	}
	public static byte[] hexStringToBytes(String hexString) {
		// Each pair of characters becomes one byte, high digit first: "1f" gives (1 << 4) | 15 =
		// 0x1f; an odd final character is ignored.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			d[i] = (byte)((charToByte(hexChars[i*2]) << 4) | charToByte(hexChars[i*2+1]));
		}
		return d;
	}
	
	/**
	 * Uses the same encoding as BeyondActivity.bytesToHexString; updateItemInfo relies on it being
	 * the reverse of hexStringToBytes.
	 */
	public static String bytesToHexString(byte[] s) {
		StringBuilder sb = new StringBuilder("");
		for (int i = 0; i < s.length;  i++) {
			int v = s[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString();
	}
}
