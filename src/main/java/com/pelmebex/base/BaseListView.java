/*
 * ListView whose constructors each apply the same styling: a 1-pixel divider in
 * AppConfig.dividerColor, a selector from the transparent resource, and edge glow in the theme's
 * secondary color read at construction.
 */
package com.pelmebex.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.app.mango.Resources2;
import com.pelmebex.config.AppConfig;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ViewUtils;

public class BaseListView extends ListView {
	public BaseListView(Context context) {
		super(context,null);
		applyDefaults(context);
	}
	
	public BaseListView(Context context, AttributeSet attrs) {
		super(context,attrs);
		applyDefaults(context);
	}
	
	public BaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		applyDefaults(context);
	}
	  
	public BaseListView(Context context, View headerView, Object data,
			boolean isSelectable) {
		super(context);
		// The header is added before the styling is applied.
		this.addHeaderView(headerView,data,isSelectable);
		applyDefaults(context);
	}
	
	private void applyDefaults(Context context) { 
		this.setDivider(new ColorDrawable(AppConfig.dividerColor));
		// The height is in pixels, so the divider stays one pixel thick at any screen density.
		this.setDividerHeight(1);
		this.setSelector(Resources2.Color2.transparent);
		ViewUtils.setEdgeGlowColor(this,
				ThemeManager.getColors().secondaryColor);
	}
}
