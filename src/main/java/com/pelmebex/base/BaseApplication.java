/*
 * Before the application attaches its base context, this stores a ContextUtils helper and the
 * resources taken from the raw context, then attaches that context wrapped with getLocale's
 * locale.
 */
package com.pelmebex.base;

import android.app.Application;
import android.content.Context;

import com.z28j.mango.util.ContextUtils;

import java.util.Locale;

public class BaseApplication extends Application {
	protected Locale getLocale(Context context) {
		return null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		ContextUtils.contextHelper = ContextUtils.createHelper(base);
		ContextUtils.appResources = base.getResources();
		super.attachBaseContext(ContextUtils.wrapContext(base,
				getLocale(base)));
	}
}
