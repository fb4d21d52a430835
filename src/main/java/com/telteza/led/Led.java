/*
 * Draws on an LED pixel grid through native functions, scaling every colour by a global brightness
 * of 0 to 255 on the way in and undoing that scaling in get on the way out. The brightness lives
 * in a static field shared by all instances; each constructor reloads it from a system property
 * and setGlobalBrightness writes it back. When a delay is set, each draw call is posted to the
 * main thread's handler to run after that many milliseconds and returns 0 at once. close drops
 * draws still waiting before shutting down the native side.
 */
package com.telteza.led;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telteza.app.SysUtils;

public final class Led {
    final String globalBrightness = "beyondGBright";     // Global brightness 
    /**
     * System property key that keeps the brightness between instances; it is read with a default
     * of 255.
     */
    final String bright_prop="persist.led.brightness.global";
	private static int byGlobalBrightness = 255;   // global brightness 0-255
	private int  delayTime = 0;      // the delay time
	private Handler mHandler = null;
	
    // constructor
    public Led() 
    {
    	// Bound to the main looper, so delayed draws run on the main thread whichever thread
    	// called the draw method.
    	mHandler = new Handler(Looper.getMainLooper());
		byGlobalBrightness = SysUtils.getIntProperty(bright_prop, 255);
		Log.d("beyond-JNI", "byGlobalBrightness="+byGlobalBrightness);
        led_native_init();
    }
    
    // set the delay time for led operation
    public void setDelay(int ms)
    {
    	delayTime = ms;
    	Log.d("beyond-JNI", "delayTime is:"+ delayTime);
    }
    
    // adjust color according brightness value
    private int adjustColor(int oldC)
    {
    	// Only the low 24 bits are read, so any alpha byte is dropped. Example at brightness 128:
    	// 0xC86432 has r=200, g=100, b=50, giving 128*200/255=100, 12800/255=50 and 6400/255=25,
    	// so the result is 0x643219.
    	int r = (oldC >> 16) & 0xff;
    	int g = (oldC >> 8) & 0xff;
    	int b = (oldC) & 0xff;
    	
    	r = byGlobalBrightness * r / 255;
    	g = byGlobalBrightness * g / 255;
    	b = byGlobalBrightness * b / 255;
    	
    	return (r << 16) | (g << 8) | b;
    }
 
    // restore color
    private int restoreColor(int oldC)
    {
    	int r = (oldC >> 16) & 0xff;
    	int g = (oldC >> 8) & 0xff;
    	int b = (oldC) & 0xff;
    	
    	// At brightness 0 every stored channel is 0, and dividing by it would throw, so each pixel
    	// reads as black.
    	if(0 == byGlobalBrightness)
    	{
    		return 0;
    	}
    	
    	// Inverse of adjustColor, but truncation loses precision: 201 at brightness 128 stored as
    	// 100 comes back as 199. A raw channel above the brightness (drawn before it was lowered)
    	// comes back as 255.
    	r = Math.min(255, 255 * r / byGlobalBrightness);
    	g = Math.min(255, 255 * g / byGlobalBrightness);
    	b = Math.min(255, 255 * b / byGlobalBrightness);
    	
    	return (r << 16) | (g << 8) | b;
    }

    // get pixel (x, y) color
    public int get(int x, int y)
    {
        // The native side holds brightness-scaled colours, so the value is scaled back up before
        // it is returned.
        return restoreColor(led_native_get(x,y));
    }
    
    // set pixel (x, y) color
    public int set(int x, int y, int color)
    {
    	if(delayTime > 0)
    	{
        	// These are copied into finals so the anonymous Runnable can capture them; the same
        	// pattern repeats in each draw method.
        	final int fx = x, fy = y, fcolor = color;
    		mHandler.postDelayed(new Runnable() 
    		{
	            public void run() 
	            {
	            	// adjustColor runs when the post fires, so the brightness in force at that
	            	// moment applies, not the one at call time.
	            	led_native_set(fx, fy, adjustColor(fcolor));
	            }
    		}, delayTime);
    		// Here 0 only means the draw was queued; the native result is not reported back.
    		return 0;
    	}
        return led_native_set(x, y, adjustColor(color));
    }
    
    // set Global brightness
    public int setGlobalBrightness(int brightness)
    {
    	// Out-of-range values are clamped: -5 becomes 0 and 300 becomes 255.
    	if(brightness < 0) {
    		brightness = 0;
    	}
    	else if (brightness > 255) {
    		brightness = 255;
    	}
		// The value is persisted before the field is updated, so the next constructor starts from
		// it. Later draws and reads use the new value; pixels already drawn keep their stored
		// colours.
		SysUtils.setProperty(bright_prop, String.valueOf(brightness));
    	byGlobalBrightness = brightness;
    	return 0;
    }
    
    // get global brightness
    public int getGlobalBrightness() {
    	return byGlobalBrightness;
    }
    
    // draw line
    public int drawLine(int x1, int y1, int x2, int y2, int color)
    {
    	if(delayTime > 0)
    	{
        	final int fx1 = x1, fy1 = y1, fx2 = x2, fy2 = y2, fcolor = color;
    		mHandler.postDelayed(new Runnable() 
    		{
	            public void run() 
	            {
	            	led_native_draw_line(fx1,fy1,fx2,fy2, adjustColor(fcolor));
	            }
    		}, delayTime);
    		return 0;
    	}
        return led_native_draw_line(x1,y1,x2,y2, adjustColor(color));
    }
    
    // draw box
    public int drawBox(int x1, int y1, int x2, int y2, int color)
    {
    	if(delayTime > 0)
    	{
        	final int fx1 = x1, fy1 = y1, fx2 = x2, fy2 = y2, fcolor = color;
    		mHandler.postDelayed(new Runnable() 
    		{
	            public void run() 
	            {
	            	led_native_draw_box(fx1,fy1,fx2,fy2, adjustColor(fcolor));
	            }
    		}, delayTime);
    		return 0;
    	}
        return led_native_draw_box(x1,y1,x2,y2, adjustColor(color));
    }

    // fill box
    public int fillBox(int x1, int y1, int x2, int y2, int color)
    {
    	if(delayTime > 0)
    	{
        	final int fx1 = x1, fy1 = y1, fx2 = x2, fy2 = y2, fcolor = color;
    		mHandler.postDelayed(new Runnable() 
    		{
	            public void run() 
	            {
	            	led_native_fill_box(fx1,fy1,fx2,fy2, adjustColor(fcolor));
	            }
    		}, delayTime);
    		return 0;
    	}
        return led_native_fill_box(x1,y1,x2,y2, adjustColor(color));
    }
    
    // draw a text
    // x,y:       position of text
    // c:         text to be drawn
    // color:	  text color
    public int drawText(int x, int y, int c, int color)
    {
    	if(delayTime > 0)
    	{
        	final int fx = x, fy = y, fc = c, fcolor=color;
    		mHandler.postDelayed(new Runnable() 
    		{
	            public void run() 
	            {
	            	led_native_draw_text(fx,fy,fc, adjustColor(fcolor));
	            }
    		}, delayTime);
    		return 0;
    	}
    	
        return led_native_draw_text(x,y,c, adjustColor(color));
    }
    
    // automatic led test
    public void selfTest()
    {
    	led_native_selftest();
    }
    
    // close led
    public int close()
    {
        // Drops the delayed draws not yet run, then shuts down the native side.
        mHandler.removeCallbacksAndMessages(null);
        return led_native_exit();
    }
    
    // native methods
    private static native int led_native_init();
    private static native int led_native_get(int x, int y);
    private static native int led_native_set(int x, int y, int color);
    private static native int led_native_draw_line(int x1, int y1, int x2, int y2, int color);
    private static native int led_native_draw_box(int x1, int y1, int x2, int y2, int color);
    private static native int led_native_fill_box(int x1, int y1, int x2, int y2, int color);
    private static native int led_native_draw_text(int x, int y, int c, int color);
    private static native int led_native_set_global_brightness(int brightness);
    private static native int led_native_exit();
    private static native void led_native_selftest();
}
