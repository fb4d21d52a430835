/*
 * Robolectric runs these in place of Card's native methods, each reading or changing the shared
 * static state in Device.
 */
package device;

import com.telteza.card.Card;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the card sensor of the device: its natives act on Device.
 */
@Implements(Card.class)
public class ShadowCard {

	@Implementation
	protected static int card_native_hasmask() {
		return Device.mask != null ? 1 : 0;
	}

	@Implementation
	protected static int card_native_setmask(int rows, int cols, byte[] mask) {
		Device.maskRows = rows;
		Device.maskCols = cols;
		Device.mask = mask.clone();
		return 0;
	}

	@Implementation
	protected static int card_native_count() {
		return Device.cards.size();
	}

	@Implementation
	protected static byte[] card_native_get(int i) {
		return i >= 0 && i < Device.cards.size() ? Device.cards.get(i).clone() : null;
	}

	@Implementation
	protected static int card_native_width(int dir) {
		return Device.maskCols;
	}

	@Implementation
	protected static int card_native_height(int dir) {
		return Device.maskRows;
	}

	@Implementation
	protected static byte[] card_native_clicked(int x, int y) {
		for (byte[] c : Device.cards) {
			if (c[1] == x && c[2] == y) {
				return c.clone();
			}
		}
		return null;
	}

	@Implementation
	protected static byte[] card_native_read(int to) {
		return Device.take(Device.cardRecords, to);
	}

	@Implementation
	protected static int card_native_update_item_info(int index, byte[] uid, byte[] block) {
		Device.items.put(index, new byte[][] { uid, block });
		return 0;
	}
}
