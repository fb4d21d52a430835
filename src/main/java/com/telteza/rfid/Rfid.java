/*
 * Wraps a native RFID reader behind methods that keep no state of their own, passing coordinates
 * straight through and returning native results. read turns each raw native record into an
 * RfidEvent. write and ctlLed pad a four-byte payload into a fresh ten-byte buffer before the
 * native call.
 */
package com.telteza.rfid;

public class Rfid {

	/**
	 * P15693 and P14443A are the protocol values declared for setProtocol.
	 */
	public static final int P15693 = 0;  // ISO/IEC 15693
	public static final int P14443A = 1;   // ISO/IEC 14443A
	
	public Rfid()
	{
	}
	
	/// open rfid port
	public int open(int x, int y)
	{
		
		return rfid_native_open(x, y);
	}

	/// fire rfid check
	public int fire(int x, int y)
	{
		
		return rfid_native_fire(x, y);
	}

	/// fire rfid check
	public int fire(int x, int y, int dir)
	{
		
		return rfid_native_fire2(x, y, dir);
	}

	/// rfid read, blocked with timeout
	public RfidEvent read(int timeout)
	{
		byte[] buf = rfid_native_read(timeout);
		// A null buffer from native is returned as null, so callers must check for it.
		if(buf == null) return null;
		
		return RfidEvent.obtain(buf);
	}

	/// rfid write, block data
	public int write(int x, int y, byte[] buffer)
	{
		// Only bytes 0 to 3 of buffer are copied and the other six stay zero; buffer must hold at
		// least four bytes or the loop throws ArrayIndexOutOfBoundsException.
		byte[] newbuf = new byte[10];
		for(int i=0;i<4;i++)
		{
			newbuf[i] = buffer[i];
		}
		
		return rfid_native_write(x, y, newbuf);
	}
	
	/// rfid control LED
	public int ctlLed(byte[] uid, byte[] cmd)
	{
		// Same padding as write, applied to cmd; uid is passed on unchanged.
		byte[] newbuf = new byte[10];
		for(int i=0;i<4;i++)
		{
			newbuf[i] = cmd[i];
		}
		
		return rfid_native_ctl_led(uid, newbuf);
	}
	
	/// is a mask present?
	public boolean hasMask()
	{
		// Any positive native result counts as true; zero or negative counts as false.
		return (rfid_native_hasmask()>0);
	}
	
	
	/// set mask
	public int setMask(int x1, int y1, int x2, int y2, int mask)
	{
		return rfid_native_setmask(x1, y1, x2, y2, mask);
		
	}
	
	/// close rfid port
	public int close(int x, int y)
	{
		
		return rfid_native_close(x, y);
	}	
	
	public void setProtocol(int pl) {
		rfid_native_set_protocol(pl);
	}
    
    // native methods
	private static native int rfid_native_open(int x, int y);
	private static native int rfid_native_fire(int x, int y);
    private static native int rfid_native_fire2(int x, int y, int dir);
	private static native byte[] rfid_native_read(int timeout);
	private static native int rfid_native_write(int x, int y, byte[] buffer);
	private static native int rfid_native_ctl_led(byte[] uid, byte[] cmd);
	private static native int rfid_native_hasmask();
	private static native int rfid_native_setmask(int x1, int y1, int x2, int y2, int mask);	
	private static native int rfid_native_close(int x, int y);
	private static native void rfid_native_set_protocol(int protocol);
}
