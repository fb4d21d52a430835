/*
 * Polls an Rfid on its own thread and forwards each event to the activity's handler as an MSG_RFID
 * message, with the action in arg1 and the event in obj. Both setRfid and setActivity must be
 * called before anything is read. onPause and onResume park and wake the loop through mPauseLock,
 * and end stops it after the current pass.
 */
package com.telteza.rfid;

import android.os.Message;
import android.util.Log;

import com.telteza.app.BeyondActivity;

public final class RfidReader extends Thread
{
	private volatile boolean running = true;
	private BeyondActivity activity = null;
	private Rfid rfid = null;
	
	public void run()
	{
		while(running)
		{
			
			// Blocks here while paused, so no read is attempted until onResume or end wakes it.
			pauseThread();
			
			if(rfid != null && activity != null)
			{
				// The bounded wait lets the loop recheck running and the pause flag between reads.
				RfidEvent e = rfid.read(100);
				
				if(e != null)
				{
					Message message = Message.obtain();
					message.what = activity.MSG_RFID;
		            message.arg1 = e.action; 
		            message.obj = e;
		            activity.mHandler.sendMessage(message);
				}
			}
		}
	}
	
    public void onPause() 
    {
    	synchronized (mPauseLock) 
    	{
    		mPauseFlag = true;
		}    	
    }
    
    public void onResume() 
    {
    	synchronized (mPauseLock) 
    	{
    		mPauseFlag = false;
    		mPauseLock.notifyAll();
		}    
    }
    
	private Object mPauseLock = new Object();
	private boolean mPauseFlag = false;

	private void pauseThread()
	{
		synchronized (mPauseLock)
		{
			// The flag is rechecked in a loop, so a wakeup while still paused waits again; an
			// interrupt is logged and the wait resumes.
			while(mPauseFlag)
			{
				try {
					mPauseLock.wait();
				} catch (Exception e) {
					Log.e("thread", "fails");
				}
			}
		}
	}
	
	public void setRfid(Rfid s)
	{
		rfid = s;
	}

	public void setActivity(BeyondActivity c)
	{
		activity = c;
	}
	
	public void end() 
	{
		running = false;
		// Wakes a paused loop, so it sees the stop.
		onResume();
	}
}
