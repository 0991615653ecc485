/*
 * Language choice stored as an int, with a reader that works before the app context exists. It
 * maps the stored value to a locale code or to a display label.
 */
package com.z28j.setting.config;

import android.content.Context;

import com.garralia.feel.R;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;

/**
 * The app's language: 0 follows the system, 1 Chinese, 2 English.
 */
public class CustomLocaleModel extends ConfigModel<Integer> {

	public CustomLocaleModel() {
		super("CustomLocaleModel", 0);
	}

	/**
	 * Reads through the given context: the locale is asked for while a context is being attached,
	 * before AppState holds one.
	 */
	public Integer getValue(Context context) {
		// Fallback 0, so a missing value means the system language.
		return read(Prefs.getPreferences(context), 0);
	}

	/**
	 * null means the system's language.
	 */
	public String getLocaleString(Context context) {
		// A stored value other than 1 or 2, such as 0 or 7, falls through to null.
		switch (getValue(context)) {
			case 1:
				return "zh";
			case 2:
				return "en";
		}
		return null;
	}

	/**
	 * Any value other than 1 or 2 gets the system language label.
	 */
	public static String getName(int value) {
		switch (value) {
			case 1:
				return ResourceUtil.getString2(R.string.locale_zh);
			case 2:
				return ResourceUtil.getString2(R.string.locale_en);
		}
		return ResourceUtil.getString2(R.string.locale_system);
	}
}
