/*
 * Int setting for links to other apps, default 1 (ask first), with a label for each value.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.util.ResourceUtil;

/**
 * What a page's link to another app does (UrlRouter): 0 opens the app, 1 asks first, 2 blocks it.
 */
public class OpenIntentModel extends ConfigModel<Integer> {

	public OpenIntentModel() {
		super("OpenIntentModel", 1);
	}

	/**
	 * Any value other than 0 or 2 is labelled "ask", the same as the default.
	 */
	public static String getName(int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.open_intent_open);
			case 2:
				return ResourceUtil.getString2(R.string.open_intent_block);
		}
		return ResourceUtil.getString2(R.string.open_intent_ask);
	}
}
