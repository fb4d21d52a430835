/*
 * Decodes a raw native RFID record into an event carrying action, position, tag uid, data block
 * and direction. obtain reuses a pooled instance when one is available, else builds a new one, and
 * both paths fill the fields through initData. recycle returns an instance to a linked-list pool
 * guarded by sPoolSync.
 */
package com.telteza.rfid;

public final class RfidEvent {
    
    public static final int ACTION_DOWN = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_MOVING = 3;
   
	public int action;
	public int x;
	public int y;
    public byte[] uid;
    public byte[] block;
    public int dir;
	 
    /* ------------Object Pooling---------------- */

    private static final Object sPoolSync = new Object();
    private static RfidEvent sPool;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 0;

    /**
     * The pool is a singly linked list through next; the head is popped and unlinked under the
     * lock, so two threads never take the same instance.
     */
    public static RfidEvent obtain(byte[] data) 
    {
        synchronized (sPoolSync) 
        {
            if (sPool != null) 
            {
                RfidEvent m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                
                initData(m, data);
                
                return m;
            }
        }
        return new RfidEvent(data);
    }
    
    public void recycle()
    {
        synchronized (sPoolSync) {
            // An instance is pushed back only while the pool is below MAX_POOL_SIZE; otherwise it
            // is left for the garbage collector.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
    // Next linked RfidEvent in the pool
    private RfidEvent next;
    
    /* ------------End Of Object Pooling---------------- */
    
    public RfidEvent(RfidEvent other) 
    {
        if (this == other) 
        {
            return;
        }

        action = other.action;
        
        x = other.x;
        y = other.y;
        
        uid = new byte[other.uid.length];
        
        for(int i=0;i<other.uid.length;i++) uid[i] = other.uid[i];
        
        block = new byte[other.block.length];
        
        for(int i=0;i<other.block.length;i++) block[i] = other.block[i];
        
        dir  = other.dir;       
    }
    
    private static void initData(RfidEvent event, byte[] data)
    {
    	// Record layout: byte 0 action, 1 x, 2 y, 3 to 18 the uid as 16 hex characters, 19 to 26
    	// the block as 8 hex characters, 27 dir, so data needs at least 28 bytes. Bytes are
    	// signed, so these int fields range from -128 to 127.
    	event.action = data[0];
    	event.x = data[1];
    	event.y = data[2];
    	byte[] cache = new byte[16];
    	for(int i=0;i<16;i++) cache[i] = data[3+i];
    	// The 16 hex characters decode to an 8-byte uid, and the 8 below decode to a 4-byte block.
    	event.uid = hexStringToBytes(new String(cache));
    	cache = new byte[8];
    	for(int i=0;i<8;i++) cache[i] = data[3+16+i];
    	event.block = hexStringToBytes(new String(cache));
    	event.dir = data[3+16+8];
    }
    
    private RfidEvent(byte [] data)
    {
    	RfidEvent.initData(this, data);
    }
    
    public int getAction() 
    {
		return action;
	}

	public void setAction(int action) 
	{
		this.action = action;
	}

    public int getX() 
    {
		return x;
	}

	public void setX(int x) 
	{
		this.x = x;
	}

	public int getY() 
	{
		return y;
	}

	public void setY(int y) 
	{
		this.y = y;
	}

	public byte[] getUid() 
	{
		return uid;
	}

	public void setUid(byte[] uid) 
	{
		this.uid = uid;
	}

	public byte[] getBlock() 
	{
		return block;
	}

	public void setBlock(byte[] block) 
	{
		this.block = block;
	}
	
	private static byte charToByte(char c) 
	{
		   // Maps a lowercase hex digit to its value 0 to 15; any other character gives -1.
		   return (byte) "0123456789abcdef".indexOf(c);
	}

	private static byte[] hexStringToBytes(String hexString) 
	{
		   int len = (hexString.length() / 2);
		   char[] hexChars = hexString.toCharArray();
		   byte[] d = new byte[len];
		   for (int i = 0; i < len; i++)
		   {
			   // Each pair forms one byte with the first digit as the high nibble: "3f" gives
			   // 3<<4|15 = 0x3f. An odd trailing character is ignored.
			   d[i] = (byte) (charToByte(hexChars[i * 2]) << 4 | charToByte(hexChars[i * 2 + 1]));
		   }
		   return d;
	}
}
