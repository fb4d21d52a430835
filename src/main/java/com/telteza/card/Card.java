/*
 * Thin Java front for a native card-detection library: each public method converts its arguments,
 * mostly booleans to 1 or 0, and forwards them to one static native function. The few methods that
 * fetch a card wrap the returned raw bytes in CardEvent objects. Because every native is static
 * and Card has no fields, all Card instances share the same native state. The methods fall into
 * groups: the mask, reading cards, finger detection, the lists of expected cards and how they
 * match, direction and side detection, multi-card matching, and answer blocks. CardReader polls
 * read, and BeyondActivity checks hasMask to choose between the card reader and the touch reader.
 */
package com.telteza.card;

public class Card {
	public static final int CARD_LIST_MATCH = 0x00;
	public static final int MAP_LIST_MATCH = 0x01;
	public static final int MAP_LIST_MULTI_CARD_MATCH = 0x02;
	
	public static final int FILTER_NOR = 0x00;
	public static final int FILTER_BGMAP = 0x01;
	public static final int FILTER_USERID = 0x02;
	
	public static final int CAP_LEVEL_1x1 = 0x02;
    public static final int CAP_LEVEL_2x2 = 0x00;
    public static final int CAP_LEVEL_3x3 = 0x00;
    public static final int CAP_LEVEL_4x4 = 0x01;
	
    // mask
	public boolean hasMask() {
		// Only a positive native result counts as a mask; zero and negative values both read as
		// false.
		return (card_native_hasmask() > 0);
	}
	public int setMask(int m, int n, byte[] mask) {
		// m and n are passed as the rows and cols of the native call, with mask holding the cell
		// data; the native result is returned unchanged.
		return card_native_setmask(m, n, mask);
	}
	// card
	public int count() {
		return card_native_count();
	}
	public CardEvent get(int i) {
		// A null record from native code is returned as null rather than as an empty event; a
		// non-null record must hold at least the 31 bytes that CardEvent.initData reads.
		byte[] d = card_native_get(i);
		if (d == null) return null;
		return CardEvent.obtain(d);
	}
	public int width(int dir) {
		// width and height both take a direction value and return the native result as is.
		return card_native_width(dir);
	}
	public int height(int dir) {
		return card_native_height(dir);
	}
	public CardEvent clicked(int x, int y) {
		// As with get, a null from native code is passed on as null, and any other record is
		// parsed by CardEvent.obtain.
		byte[] d = card_native_clicked(x, y);
		if (d == null) return null;
		return CardEvent.obtain(d);
	}
	public byte[] read(int to) {
		// The record comes back raw, or null when nothing was read; CardReader calls this with 100
		// in a loop and splits the first byte into type and action before parsing.
		return card_native_read(to);
	}
	public int setRfid(int rx, int ry) {
		return card_native_setrfid(rx, ry);
	}
	public int setMmc(int mmc) {
		return card_native_setmmc(mmc);
	}
	public int reset() {
		return card_native_reset();
	}
	
	// finger
	public boolean hasFinger() {
		// Same rule as hasMask: only a positive native result means true.
		return (card_native_hasfinger() > 0);
	}
	public void setFinger(boolean bEnable) {
		// true sends 1 and false sends 0; every boolean setter in this class maps its flag this
		// way except setFastMode and setFastPointsReport, which invert it.
		card_native_setfinger(bEnable ? 1 : 0);
	}
	public void setFingerCapArgvLevel(int level) {
	    card_native_set_finger_argvs(level);
	}
	public void setFingerUpdateBaseCapManual(boolean bTrue) {
	    card_native_set_finger_cap_baseline_update_by_app(bTrue ? 1 : 0);
	}
	public void updateFingerBaseCap() {
	    card_native_update_finger_cap_baseline_all();
	}
	
	// unfound-card-msg flag
    public void setUnfoundMsgEnable(boolean bEnable) {
        card_native_set_enable_unfound_card_msg(bEnable ? 1 : 0);
    }
    
    // init card list
	public void deinitMapList() {
		// Card holds no list state of its own, so this and the init methods below act only on the
		// native side, and the caller's arrays are handed over unchecked.
		card_native_deinitmaplist();
	}
    public void initPrivilegePosList(int[] poslist) {
        card_native_init_privilege_pos_list(poslist);
    }
    public void initMapList(int[] mapList) {
		card_native_initmaplist(mapList);
	}
	public void initProtocolMapList(int[] mapList) {
		card_native_init_maplist_by_protocol(mapList);
	}
	public void initMultiCardMapList(int[] multiCardMapList) {
	    card_native_init_multi_card_map_list(multiCardMapList);
	}
	
	// card-item-list-match-type init
	public void setItemFilter(int index, int type) {
		// index and type go to native code unchecked.
		card_native_set_map_list_match_type(index, type);
	}
	
	// match
	public void setMatchStrategy(int strategy) {
		card_native_setcardmatchstrategy(strategy);
	}
	public void setMinExsitPoints(int n) {
	    card_native_set_card_exsit_min_points(n);
	}
	
	// direction
	public boolean hasDirection() {
	    return (card_native_hasdirection() > 0);
    }
    public void setDirection(boolean bEnable) {
        card_native_setdirection(bEnable ? 1 : 0);
    }
    
    // face/back side detection
    public boolean hasSideDetection() {
        return (card_native_has_side_dectect() > 0);
    }
    public void setSideDetection(boolean bEnable) {
        card_native_set_side_dectect(bEnable ? 1 : 0);
    }
    
    // api for multi card
    public void setGlobalMaxCardsMacth(int count) {
        card_native_set_max_card_macth(count);
    }
    
    public void setItemMaxCardsMacth(int index, int count) {
        card_native_set_map_item_max_card_macth(index, count);
    }
    
    public int updateItemInfo(int index, CardEvent e) {
        // A null event is answered with -3 and never reaches native code.
        if (e == null) {
            return -3;
        }
        // uid and block are sent as the bytes of their lowercase hex text, not as raw bytes: a uid
        // {0x12, 0xAB} becomes the four characters "12ab". This is the reverse of the hex decoding
        // in CardEvent.initData.
        return card_native_update_item_info(index, CardEvent.bytesToHexString(e.getUid()).getBytes(), CardEvent.bytesToHexString(e.getBlock()).getBytes());
    }
    
    // distinguish the difference of fired card and released card msg
    public void distinguishFiredCardMsg(boolean bEnable) {
        card_native_set_map_list_distinguish_fired_card_msg(bEnable ? 1 : 0);
    }
    
    public void setMultiCardSupportStackMacth(boolean bEnable) {
        card_native_set_map_list_multi_cards_support_stack_macth(bEnable ? 1 : 0);
    }
    
    public void setMultiCardTeamBlockBoundary(long blk) {
        // Block values cross as long here, as in setItemBlockHead, setBlockMask, getItemBlock and
        // getMultiCardBlocks, so up to 64 bits pass through.
        card_native_set_map_list_multi_cards_team_block_boundary(blk);
    }
    
    public int getMultiCardCount(int index) {
        return card_native_get_multi_cards_item_card_count(index);
    }
    
    public long[] getMultiCardBlocks(int index) {
        return card_native_get_multi_cards_item_card_blocks(index);
    }

    public long getItemBlock(int index) {
        return card_native_get_item_card_block(index);
    }
    
    public void setDebugMode(boolean en) {
        card_native_enable_debug(en ? 1 : 0);
    }
    
    public void setDectectDelay(int ms) {
        card_native_set_dectect_delay(ms);
    }
    
    public void setNotNeedMapDetection(boolean isTrue) {
        card_native_set_disable_check_max_cap(isTrue ? 1 : 0);
    }

    public void setAnswerBlocks(int[] blocks, int start, int length) {
        // start and length travel with the whole array, so the native side picks the slice;
        // nothing here checks them against blocks.length.
        card_native_set_answer_blocks(blocks, start, length);
    }
    
    public void setItemAnswerBlock(int index, int block) {
        card_native_set_item_answer_block(index, block);
    }
    
    public void resetItemAnswerBlock(int index) {
        // Resetting an item's answer block is the same call as setting it to 0.
        card_native_set_item_answer_block(index, 0);
    }
    
    public void setItemBlockHead(int index, long mask) {
        card_native_set_item_block_head(index, mask);
    }
    
    public void setBlockMask(long mask) {
        card_native_set_block_mask(mask);
    }
    
    public void setFastMode(boolean isFast) {
        // The flag is inverted: true sends mode 0 and false sends mode 1.
        card_native_set_buffer_msg_mode(isFast ? 0 : 1);
    }

    public void setFastPointsReport(boolean isFast) {
        // Same inverted mapping as setFastMode: true sends 0.
        card_native_set_fast_points_report(isFast ? 0 : 1);
    }
    
    public void setErrorCorrectionMode(boolean enable) {
        card_native_set_err_correction_mode(enable ? 1 : 0);
    }
    
    public CardEvent[] getConflictCardEvents() {
        // The array is returned exactly as the native call produced it.
        return card_native_get_conflict_cards();
    }

    public void setItemProtocol(int index, int protocol) {
        card_native_set_map_item_protocol(index, protocol);
    }

	//--------------------------------------------------------------------------------
	// native functions
    // mask
	private static native int card_native_hasmask();
	/**
	 * All natives are static and take only primitives or arrays, so the library state they reach
	 * is shared by every Card instance and every thread that calls into it.
	 */
	private static native int card_native_setmask(int rows, int cols, byte[] mask);
	// card
	private static native int card_native_count();
	private static native byte[] card_native_get(int i);
	private static native int card_native_width(int dir);
	private static native int card_native_height(int dir);
	private static native byte[] card_native_clicked(int x, int y);
	private static native byte[] card_native_read(int to);
	private static native int card_native_setrfid(int rx, int ry);
	private static native int card_native_setmmc(int mmc);
	private static native int card_native_reset();
	// card-item-list-init
	private static native void card_native_init_privilege_pos_list(int[] poslist);
	private static native void card_native_deinitmaplist();
	private static native void card_native_initmaplist(int[] mapList);
	private static native void card_native_init_maplist_by_protocol(int[] mapList);
	// match
	private static native void card_native_setcardmatchstrategy(int strategy);
	private static native void card_native_set_card_exsit_min_points(int n);
	// finger
	private static native int card_native_hasfinger();
	private static native void card_native_setfinger(int enable);	
	private static native void card_native_set_finger_argvs(int level);
	private static native void card_native_set_finger_cap_baseline_update_by_app(int trueFlag);
	private static native void card_native_update_finger_cap_baseline_all();
    // unfound-card-msg flag
	private static native void card_native_set_enable_unfound_card_msg(int enable);
	// card-item-list-match-type init
	private static native void card_native_set_map_list_match_type(int index, int type);
	// direction
	private static native int card_native_hasdirection();
	private static native void card_native_setdirection(int enable);
	private static native int card_native_has_side_dectect();
    private static native void card_native_set_side_dectect(int enable);
	// api for multi card
    private static native void card_native_set_max_card_macth(int count);
    private static native void card_native_set_map_item_max_card_macth(int index, int count);
    private static native void card_native_init_multi_card_map_list(int[] multiCardMapList);
    private static native void card_native_set_map_list_multi_cards_support_stack_macth(int enable);
    private static native void card_native_set_map_list_multi_cards_team_block_boundary(long blk);
    private static native int card_native_get_multi_cards_item_card_count(int index);
    private static native long[] card_native_get_multi_cards_item_card_blocks(int index);
    private static native long card_native_get_item_card_block(int index);
    // for debug test.
    private static native void card_native_enable_debug(int enable);
    private static native void card_native_set_dectect_delay(int ms);
	private static native void card_native_set_disable_check_max_cap(int isTrue);
    private static native int card_native_update_item_info(int index, byte[] uid, byte[] block);
    // distinguish the difference of fired card and released card msg
    private static native void card_native_set_map_list_distinguish_fired_card_msg(int enable);
    
    private static native void card_native_set_answer_blocks(int[] blocks, int start, int length);
    
    private static native void card_native_set_item_answer_block(int index, int block);
    
    private static native void card_native_set_item_block_head(int index, long mask);
    private static native void card_native_set_block_mask(long mask);
    
    private static native void card_native_set_buffer_msg_mode(int mode);
    
    private static native void card_native_set_fast_points_report(int mode);
    
    private static native void card_native_set_err_correction_mode(int enable);
    
    private static native CardEvent[] card_native_get_conflict_cards();
    
    private static native void card_native_set_map_item_protocol(int index, int protocol);
}
