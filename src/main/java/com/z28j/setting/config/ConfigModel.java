/*
 * Typed wrapper over one Prefs key. getValue reads the shared preferences and falls back while the
 * key is absent. setValue stores booleans, integers or text, and removes the key on null.
 * Subclasses reuse read with preferences of their own.
 */
package com.z28j.setting.config;

import android.content.SharedPreferences;

import com.z28j.mango.util.Prefs;

/**
 * One setting kept in the Prefs store under its own key. The type of the default (or of the
 * fallback) picks how the value is read; with neither set, it is read as a string.
 */
public class ConfigModel<T> {

	private final String key;
	private final T defaultValue;

	public ConfigModel(String key, T defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	public T getValue() {
		return getValue(defaultValue);
	}

	/**
	 * Returns fallback while nothing is saved under the key or no context is set.
	 */
	public T getValue(T fallback) {
		return read(Prefs.getPreferences(), fallback);
	}

	@SuppressWarnings("unchecked")
	protected T read(SharedPreferences prefs, T fallback) {
		if (prefs == null || !prefs.contains(key)) {
			return fallback;
		}
		// The fallback's runtime type wins over the default's. For example, a default of 0 makes
		// the value read with getInt.
		Object type = fallback != null ? fallback : defaultValue;
		if (type instanceof Boolean) {
			// The defaults passed here are never used, because contains was checked above.
			return (T) Boolean.valueOf(prefs.getBoolean(key, false));
		} else if (type instanceof Integer) {
			return (T) Integer.valueOf(prefs.getInt(key, 0));
		}
		// Any type other than Boolean or Integer, including a null type, is read as a String.
		return (T) prefs.getString(key, null);
	}

	/**
	 * null removes the saved value, so the default applies again.
	 */
	public void setValue(T value) {
		if (value == null) {
			Prefs.remove(key);
		} else if (value instanceof Boolean) {
			Prefs.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			Prefs.putInt(key, (Integer) value);
		} else {
			// Other types are saved as their toString text and come back as a String, e.g. a Long
			// 5 is read back as "5".
			Prefs.putString(key, value.toString());
		}
	}
}
