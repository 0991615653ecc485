/*
 * ScrollView whose constructors each tint the edge glow with the theme's secondary color. The
 * color is read once, so later theme changes do not reach views already built.
 */
package com.pelmebex.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ViewUtils;

public class BaseScrollView extends ScrollView {
	public BaseScrollView(Context context) {
		super(context,null);
		applyTheme(context);
	}
	
	public BaseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTheme(context);
	}
	
	public BaseScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTheme(context);
	}
	
	private void applyTheme(Context context) { 
		ViewUtils.setEdgeGlowColor(this,
				ThemeManager.getColors().secondaryColor);
	}
}
