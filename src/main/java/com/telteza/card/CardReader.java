/*
 * A polling thread that reads raw records from Card, sorts them into touch and card events by the
 * high nibble of the first byte, and posts them to the activity's two handlers. setCard and
 * setActivity must be called before start, or the loop never reads. onPause and onResume park and
 * wake the loop through mPauseLock, and end stops it.
 */
package com.telteza.card;

import android.os.Message;
import android.util.Log;

import com.telteza.app.BeyondActivity;
import com.telteza.touch.TouchEvent;

public final class CardReader extends Thread {
	/**
	 * volatile, so a change made by end from another thread is seen by the loop without locking.
	 */
	private volatile boolean running = true;
	private BeyondActivity activity = null;
	private Card card = null;
	
	public static final int TOUCH_ACTION_BASE = 0x10;
    public static final int TOUCH_ACTION_DOWN = 0x11;
    public static final int TOUCH_ACTION_UP = 0x12;
    public static final int TOUCH_ACTION_PRESSING = 0x13;
    
    public static final int CARD_ACTION_BASE = 0x20;
    public static final int CARD_ACTION_PRESS = 0x21;    
    public static final int CARD_ACTION_RELEASE = 0x22;
    public static final int CARD_ACTION_MOVING = 0x23;
	public static final int CARD_ACTION_FINGER = 0x24;
	
    @Override
	public void run() {
		while (running) {
            // Pausing is checked only here, at the top of each pass, so a read already under way
            // still finishes and its event is still posted.
            pauseThread();
			if (card != null && activity != null) {
				byte[] d = card.read(100);
				if (d != null) {
                    // High nibble is the event type, low nibble the action
                    int type = d[0] & 0xf0;
                    int id = d[0] & 0x0f;
                    // The first byte is overwritten with just the action so TouchEvent and
                    // CardEvent parse it as such: 0x21 becomes type 0x20 and action 1,
                    // ACTION_DOWN. Records whose type is neither 0x10 nor 0x20 are dropped.
                    d[0] = (byte) id;
					if (type == TOUCH_ACTION_BASE) {
						Message message = Message.obtain();
						message.what = activity.MSG_TOUCH;
						message.arg1 = id;
						message.obj = TouchEvent.obtain(d);
						// Touch events go to mHandler2 and card events to mHandler, so the two
						// kinds are processed on different threads.
						activity.mHandler2.sendMessage(message);
					}
                    else if (type == CARD_ACTION_BASE) {
						Message message = Message.obtain();
						message.what = activity.MSG_CARD;
						message.arg1 = id;
						message.obj = CardEvent.obtain(d);
						activity.mHandler.sendMessage(message);
                    }
				}
			}
		}
	}

    private Object mPauseLock = new Object();
    private boolean mPauseFlag = false;

    public void onPause() {
        synchronized (mPauseLock) {
            mPauseFlag = true;
        }
    }

    public void onResume() {
        synchronized (mPauseLock) {
            mPauseFlag = false;
            mPauseLock.notifyAll();
        }
    }

    private void pauseThread() {
        synchronized (mPauseLock) {
            // The flag is checked again after every wake-up, including spurious ones and the
            // logged exceptions, so the loop only leaves once onResume has cleared it.
            while (mPauseFlag) {
                try {
                    mPauseLock.wait();
                } catch (Exception e) {
                    Log.e("thread", "fails");
                }
            }
        }
    }

	public void setCard(Card card) {
		this.card = card;
	}
	
	public void setActivity(BeyondActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The flag is only read between reads, so the thread may finish one more read, up to the
	 * 100 ms timeout, before it sees the stop; a paused reader is woken to see it.
	 */
	public void end() {
		running = false;
		onResume();
	}
}
