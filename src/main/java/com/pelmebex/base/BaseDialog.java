package com.pelmebex.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Dialog that always takes an explicit theme resource; there is no theme-less constructor.
 */
public class BaseDialog extends Dialog {
	public BaseDialog(Context context,int theme) {
		super(context,theme);
		setup(context);
	}

	private void setup(Context context) { 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
