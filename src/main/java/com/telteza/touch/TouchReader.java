/*
 * A thread that, until end is called, reads touch with a 100 ms timeout and sends each event to
 * the activity's mHandler2 as MSG_TOUCH, with the action in arg1. onPause and onResume park and
 * wake it through mPauseLock. It reads nothing until both setTouch and setActivity have been
 * called.
 */
package com.telteza.touch;

import android.os.Message;
import android.util.Log;

import com.telteza.app.BeyondActivity;

public final class TouchReader extends Thread
{
	private volatile boolean running = true;
	private BeyondActivity activity = null;
	private Touch touch = null;
	
	public void run()
	{
		while(running)
		{
			// A pause set while a read is in progress takes hold only after that read returns, up
			// to 100 ms later.
			pauseThread();
			
			if(touch != null && activity != null)
			{
				TouchEvent e = touch.read(100);
				
				if(e != null)
				{
					// Touch events go to mHandler2, as CardReader sends them.
					Message message = Message.obtain();
					message.what = activity.MSG_TOUCH;
		            message.arg1 = e.action; 
		            message.obj = e;
		            activity.mHandler2.sendMessage(message);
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
	
	public void setTouch(Touch s)
	{
		touch = s;
	}

	public void setActivity(BeyondActivity c)
	{
		activity = c;
	}
	
	public void end() 
	{
		running = false;
		// Waking the lock lets a paused thread leave pauseThread, see running false and exit.
		onResume();
	}
}
