/*
 * Robolectric runs these in place of Led's native methods; boxes reuse the line and pixel writes,
 * and text is only recorded in Device.texts.
 */
package device;

import com.telteza.led.Led;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the LED matrix of the device: draws into Device.pixels.
 */
@Implements(Led.class)
public class ShadowLed {

	@Implementation
	protected static int led_native_get(int x, int y) {
		return Device.pixels.getOrDefault(Device.at(x, y), 0);
	}

	@Implementation
	protected static int led_native_set(int x, int y, int color) {
		Device.pixels.put(Device.at(x, y), color);
		return 0;
	}

	@Implementation
	protected static int led_native_draw_line(int x1, int y1, int x2, int y2, int color) {
		// Bresenham, from (x1, y1) to (x2, y2) both included
		int dx = Math.abs(x2 - x1), sx = x1 < x2 ? 1 : -1;
		int dy = -Math.abs(y2 - y1), sy = y1 < y2 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			led_native_set(x1, y1, color);
			if (x1 == x2 && y1 == y2) {
				return 0;
			}
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
	}

	@Implementation
	protected static int led_native_draw_box(int x1, int y1, int x2, int y2, int color) {
		led_native_draw_line(x1, y1, x2, y1, color);
		led_native_draw_line(x1, y2, x2, y2, color);
		led_native_draw_line(x1, y1, x1, y2, color);
		return led_native_draw_line(x2, y1, x2, y2, color);
	}

	@Implementation
	protected static int led_native_fill_box(int x1, int y1, int x2, int y2, int color) {
		for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++) {
			for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++) {
				led_native_set(x, y, color);
			}
		}
		return 0;
	}

	@Implementation
	protected static int led_native_draw_text(int x, int y, int c, int color) {
		Device.texts.put(Device.at(x, y), new int[] { c, color });
		return 0;
	}
}
