package com.telteza.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Looper;
import android.os.SystemProperties;

import device.Device;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Tests Led against Device.pixels and Device.texts. The brightness property is set to 255 before
 * each Led is built, because the constructor reads its brightness from
 * persist.led.brightness.global.
 */
@RunWith(RobolectricTestRunner.class)
public class LedTest {

	private Led led;

	@Before
	public void setUp() {
		Device.reset();
		SystemProperties.set("persist.led.brightness.global", "255");
		led = new Led();
	}

	@Test
	public void drawsReachTheMatrix() {
		assertEquals(0, led.set(9, 9, 0x123456));
		assertEquals(0x123456, led.get(9, 9));
		assertEquals(0, led.get(8, 8));
		led.fillBox(2, 1, 0, 0, 0xff0000);
		// fillBox(2, 1, 0, 0) fills x 0 to 2 by y 0 to 1, which is six pixels; the pixel at (9, 9)
		// makes seven.
		assertEquals(7, Device.pixels.size());
		assertEquals(0xff0000, led.get(1, 1));
		led.drawBox(0, 3, 2, 5, 0x00ff00);
		assertEquals(0x00ff00, led.get(2, 4));
		// drawBox draws only the outline, so (1, 4) inside the box stays unset.
		assertEquals(0, led.get(1, 4));
		led.drawLine(4, 0, 7, 3, 0x0000ff);
		assertEquals(0x0000ff, led.get(6, 2));
		// The line from (4, 0) to (7, 3) is a diagonal, so it holds (6, 2) but not (6, 1).
		assertEquals(0, led.get(6, 1));
		led.drawText(3, 7, 'A', 0x808080);
		assertArrayEquals(new int[] { 'A', 0x808080 }, Device.texts.get("3,7"));
		led.selfTest();
		assertEquals(0, led.close());
	}

	@Test
	public void brightnessScalesOnWriteRestoresOnReadAndIsClampedAndKept() {
		led.setGlobalBrightness(128);
		led.set(0, 0, 0xc8c8c8);
		// At 128, 0xc8 (200) is written as 200 × 128 / 255 = 100.4, truncated to 0x64. Reading
		// scales back by 255 / 128 to 199.2, so 0xc7 comes back, one step lower.
		assertEquals(0x646464, (int) Device.pixels.get("0,0"));
		assertEquals(0xc7c7c7, led.get(0, 0));
		assertEquals("128", SystemProperties.get("persist.led.brightness.global"));
		led.setGlobalBrightness(50);
		// At 50 the stored 100 reads as 510 per channel and is capped at 0xff.
		assertEquals(0xffffff, led.get(0, 0));
		led.setGlobalBrightness(300);
		assertEquals(255, led.getGlobalBrightness());
		led.setGlobalBrightness(-5);
		assertEquals(0, led.getGlobalBrightness());
		assertEquals(0, led.get(0, 0));
		SystemProperties.set("persist.led.brightness.global", "90");
		assertEquals(90, new Led().getGlobalBrightness());
	}

	@Test
	public void delayedDrawsRunOnTheMainLooperAfterTheDelay() {
		led.setDelay(50);
		assertEquals(0, led.set(1, 1, 0x010203));
		led.fillBox(2, 2, 3, 3, 0x0a0a0a);
		// Delayed draws are posted to the main looper, so nothing reaches the device until that
		// looper has idled for the full 50 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(49));
		assertNull(Device.pixels.get("1,1"));
		assertFalse(Device.pixels.containsKey("3,3"));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(0x010203, (int) Device.pixels.get("1,1"));
		assertEquals(0x0a0a0a, (int) Device.pixels.get("3,3"));
	}
}
