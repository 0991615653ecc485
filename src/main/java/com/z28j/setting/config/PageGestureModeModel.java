/*
 * Int setting for where a page swipe may start, default 0 (edges), with a label for each value.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.util.ResourceUtil;

/**
 * Where a page swipe may start (WebTabPanel): 0 at the side edges, 1 at the bottom, 2 anywhere.
 */
public class PageGestureModeModel extends ConfigModel<Integer> {

	public PageGestureModeModel() {
		super("PageGestureModeModel", 0);
	}

	public String getName() {
		// Label for the current saved value, or for the default when nothing is saved.
		return getName(getValue());
	}

	public static String getName(int value) {
		switch (value) {
			case 1:
				return ResourceUtil.getString2(R.string.gesture_mode_bottom);
			case 2:
				return ResourceUtil.getString2(R.string.gesture_mode_anywhere);
		}
		// Any value other than 1 or 2 is labelled "edges".
		return ResourceUtil.getString2(R.string.gesture_mode_edges);
	}
}
