/*
 * Int setting for picture loading, default 0 (always), with a label for each value.
 */
package com.z28j.setting.config;

import com.garralia.feel.R;
import com.z28j.mango.util.ResourceUtil;

/**
 * Picture loading in web pages: 0 always, 1 on Wi-Fi only, 2 never.
 */
public class NoPictureModel extends ConfigModel<Integer> {

	public NoPictureModel() {
		super("NoPictureModel", 0);
	}

	/**
	 * Any value other than 1 or 2 is labelled "always", the same as the default.
	 */
	public static String getName(int value) {
		switch (value) {
			case 1:
				return ResourceUtil.getString2(R.string.pictures_wifi_only);
			case 2:
				return ResourceUtil.getString2(R.string.pictures_never);
		}
		return ResourceUtil.getString2(R.string.pictures_always);
	}
}
