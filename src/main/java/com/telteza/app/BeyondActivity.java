/*
 * Hosts three input readers (touch, card and RFID) that run on their own threads, and turns each
 * event they deliver into a log line on one of two looper threads. onCreate starts both message
 * threads, whose run methods create mHandler and mHandler2. It then hands this activity and the
 * shared Touch, Rfid and Card objects to the readers. The readers post Messages tagged MSG_TOUCH,
 * MSG_CARD or MSG_RFID to those handlers, and each handler calls the matching onBeyond method and
 * then recycles the event. The start, resume, suspend and stop methods drive the readers, and
 * onDestroy quits both loopers.
 */
package com.telteza.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.telteza.card.Card;
import com.telteza.card.CardEvent;
import com.telteza.card.CardReader;
import com.telteza.led.Led;
import com.telteza.midi.Midi;
import com.telteza.rfid.Rfid;
import com.telteza.rfid.RfidEvent;
import com.telteza.rfid.RfidReader;
import com.telteza.touch.Touch;
import com.telteza.touch.TouchEvent;
import com.telteza.touch.TouchReader;

public class BeyondActivity extends Activity {
	/**
	 * The readers are only wired in onCreate; they do no reading until startTouch or startRfid
	 * calls start on them.
	 */
	private RfidReader rfid_reader = new RfidReader();
	private TouchReader touch_reader = new TouchReader();
	private CardReader card_reader = new CardReader();
	/**
	 * Public, so the readers and other callers share these device objects; card also decides,
	 * through hasMask, which reader the touch methods below drive.
	 */
	public Touch touch = new Touch();
	public Rfid rfid = new Rfid();
	public Card card = new Card();
	public Led led = new Led();
	public Midi midi = new Midi();
	/**
	 * Assigned on mMsgProcessThread once its looper is prepared, so it stays null until that
	 * thread has run that far; CardReader posts card events here.
	 */
	public Handler mHandler = null;
	/**
	 * Assigned on the second thread like mHandler; CardReader posts touch events here, so touch
	 * and card events are handled on different threads and their relative order is not kept.
	 */
	public Handler mHandler2 = null;

    /**
     * Instance fields rather than static, yet usable as case labels in the handlers because they
     * are final with constant initialisers; CardReader reads them through its activity reference.
     */
    public final int MSG_TOUCH = 0;
    public final int MSG_CARD = 1;
    public final int MSG_RFID = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("jdoe","beyondActivity this:" + this);
        // The threads are started before the readers are wired, but the handler fields are set
        // asynchronously on those threads, not by the time start returns.
        mMsgProcessThread.start();
        mMsgProcessThread2.start();

		Log.d("jdoe", "init led is:" + led);

		touch_reader.setTouch(touch);
		touch_reader.setActivity(this);
		rfid_reader.setRfid(rfid);
		rfid_reader.setActivity(this);
		card_reader.setCard(card);
		card_reader.setActivity(this);
	}

	// Ends both looper threads, so a destroyed activity is not kept alive by them
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A handler is null only if its thread never reached the point of creating it, in which
		// case there is no looper to quit.
		if (mHandler != null) {
			mHandler.getLooper().quit();
		}
		if (mHandler2 != null) {
			mHandler2.getLooper().quit();
		}
	}

    /**
     * Called from the handlers' looper threads, not the main thread, so views must not be touched
     * here directly.
     */
    public void onBeyondTouch(int id, TouchEvent e) {
        StringBuffer str = new StringBuffer();
        str.append("action = ").append(e.getAction()).append(", ");
        str.append("x = ").append(e.getX()).append(", ");
        str.append("y = ").append(e.getY()).append(", ");
        str.append("pressure = ").append(e.getPressure()).append(", ");
    }
	
	public void onBeyondRfid(int id, RfidEvent e) {
	    StringBuffer str = new StringBuffer();
	    str.append("action = ").append(e.getAction()).append(", ");
	    str.append("x = ").append(e.getX()).append(", ");
	    str.append("y = ").append(e.getY()).append(", ");
	    // bytesToHexString needs non-null arrays, so an event without uid or block throws a
	    // NullPointerException on the looper thread that runs this.
	    str.append("uid = ").append(bytesToHexString(e.getUid())).append(", ");
	    str.append("block = ").append(bytesToHexString(e.getBlock())).append(", ");
	    Log.d("BeyondActivity", "Rfid event: " + str.toString());
	}

    public void onBeyondCard(int id, CardEvent e) {
        StringBuffer str = new StringBuffer();
        str.append("action = ").append(e.getAction()).append(", ");
        str.append("x = ").append(e.getX()).append(", ");
        str.append("y = ").append(e.getY()).append(", ");
        str.append("uid = ").append(bytesToHexString(e.getUid())).append(", ");
        str.append("block = ").append(bytesToHexString(e.getBlock())).append(", ");
        str.append("dir = ").append(e.getDirection()).append("\n");
		str.append("size = ").append(e.getSide()).append("\n");
        Log.d("BeyondActivity", "Card event: " + str.toString());
    }

	// With a mask set, the card reader is used instead of the plain touch reader
	public void startTouch() {
		if (card.hasMask()) {
			Log.d("BeyondActivity", "card_reader.start");
			// card_reader is a Thread, whose start may run only once, so a second startTouch, or
			// one after stopTouch, throws IllegalThreadStateException.
			card_reader.start();
		} else {
			Log.d("BeyondActivity", "touch_reader.start");
			touch_reader.start();
		}
	}
	
	public void resumeTouch() {
		// Each call checks hasMask again, so the mask has to stay the same between startTouch and
		// the matching resume, suspend and stop calls, or the call reaches the reader that was
		// never started.
		if (card.hasMask()) {
			Log.d("BeyondActivity", "card_reader.resume");
			card_reader.onResume();
		} else {
			Log.d("BeyondActivity", "touch_reader.resume");
			touch_reader.onResume();
		}
	}
	
	public void suspendTouch() {
		if (card.hasMask()) {
			Log.d("BeyondActivity", "card_reader.suspend");
			card_reader.onPause();
		} else {
			Log.d("BeyondActivity", "touch_reader.suspend");
			touch_reader.onPause();
		}
	}
	
	public void stopTouch() {
		if (card.hasMask()) {
			// end finishes the reader's loop for good; because a Thread cannot be restarted, this
			// reader object cannot deliver touch input again.
			card_reader.end();
		} else {
			touch_reader.end();
		}
	}
	
	public void startRfid() {
		rfid_reader.start();
	}
	
	public void resumeRfid() {
		rfid_reader.onResume();
	}
	
	public void suspendRfid() {
		rfid_reader.onPause();
	}
	
	public void stopRfid() {
		rfid_reader.end();
	}
	
	/**
	 * Blocks the calling thread for time milliseconds; an interrupt ends the wait early, prints
	 * the trace and returns with the interrupt status cleared.
	 */
	public void delay(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}                              
	}
	
	/**
	 * Writes each byte as two lowercase hex digits, padding values below 0x10 with a zero: {0x0A,
	 * 0xFF} gives "0aff", and masking with 0xFF keeps -1 from printing as "ffffffff". An empty
	 * array gives an empty string.
	 */
	public String bytesToHexString(byte[] s) {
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


    public class MsgProcesser implements Runnable {
        @Override
        public void run() {
            // Looper.prepare must come first because the no-argument Handler constructor binds to
            // the current thread's looper; loop then blocks here, dispatching messages until
            // onDestroy quits it.
            Looper.prepare();
            mHandler = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    switch(msg.what) {
                        case MSG_TOUCH:
                            onBeyondTouch(msg.arg1, (TouchEvent) msg.obj);
                            ((TouchEvent) msg.obj).recycle();
                            break;
                        case MSG_CARD:
                            onBeyondCard(msg.arg1, (CardEvent) msg.obj);
                            ((CardEvent) msg.obj).recycle();
                            break;
                        case MSG_RFID:
                            onBeyondRfid(msg.arg1, (RfidEvent) msg.obj);
                            ((RfidEvent) msg.obj).recycle();
                            break;
                        // Any other what value is only logged, and the message is dropped.
                        default:
                            Log.e("BeyondActivity", "get a wrong msg = " + msg.what);
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }
    private Thread mMsgProcessThread = new Thread(new MsgProcesser());

    /**
     * The same dispatch as MsgProcesser, bound to the second thread and stored in mHandler2.
     */
    public class MsgProcesser2 implements Runnable {
        @Override
        public void run() {
            Looper.prepare();
            mHandler2 = new Handler(){
                @Override
                public void handleMessage(Message msg){
                    switch(msg.what) {
                        case MSG_TOUCH:
                            onBeyondTouch(msg.arg1, (TouchEvent) msg.obj);
                            ((TouchEvent) msg.obj).recycle();
                            break;
                        case MSG_CARD:
                            onBeyondCard(msg.arg1, (CardEvent) msg.obj);
                            ((CardEvent) msg.obj).recycle();
                            break;
                        case MSG_RFID:
                            onBeyondRfid(msg.arg1, (RfidEvent) msg.obj);
                            ((RfidEvent) msg.obj).recycle();
                            break;
                        default:
                            Log.e("BeyondActivity", "get a wrong msg = " + msg.what);
                            break;
                    }
                }
            };
            Looper.loop();
        }
    }
    private Thread mMsgProcessThread2 = new Thread(new MsgProcesser2());
}
