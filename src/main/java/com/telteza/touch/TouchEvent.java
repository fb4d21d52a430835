/*
 * Carries one touch sample (action, x, y, pressure) decoded from the first four bytes of a raw
 * record. obtain takes an event off a singly linked pool guarded by sPoolSync when one is there,
 * and otherwise builds a new one. recycle pushes an event back onto that pool.
 */
package com.telteza.touch;

public final class TouchEvent {

	public int action;
	public int x;
	public int y;
	public int pressure;

    /* ------------Object Pooling---------------- */

    private static final Object sPoolSync = new Object();
    private static TouchEvent sPool;
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 0;

    public static TouchEvent obtain(byte[] data) 
    {
        synchronized (sPoolSync) 
        {
            if (sPool != null) 
            {
                TouchEvent m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                
                initData(m, data);
                
                return m;
            }
        }
        return new TouchEvent(data);
    }
    
    public void recycle()
    {
        synchronized (sPoolSync) {
            // With MAX_POOL_SIZE at 0 this check fails for every event, so the pool stays empty
            // and obtain always builds a new event.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
    // Next linked TouchEvent in the pool
    private TouchEvent next;
    
    /* ------------End Of Object Pooling---------------- */

    // Layout: action, x, y, pressure
    private static void initData(TouchEvent event, byte[] data)
    {
    	// The bytes are signed, so a value above 127 comes back negative (0xC8 gives -56), and a
    	// record shorter than four bytes throws ArrayIndexOutOfBoundsException.
    	event.action = data[0];
    	event.x = data[1];
    	event.y = data[2];
    	event.pressure = data[3];
    }
    
    private TouchEvent(byte [] data)
    {
    	TouchEvent.initData(this, data);
    }
    
    public int getAction() 
    {
		return action;
	}

    public int getX() 
    {
		return x;
	}

	public int getY() 
	{
		return y;
	}

	public int getPressure() 
	{
		return pressure;
	}
}
