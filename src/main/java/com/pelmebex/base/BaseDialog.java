/*
 * Dialog base whose subclasses provide content by overriding onCreateView; onCreate installs that
 * view and then applies the current theme colors. Back-key cancelling can be switched off, and
 * setDismissListener routes both framework cancel and dismiss events into a single
 * DismissListener.
 */
package com.pelmebex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;

public class BaseDialog extends Dialog {
	/**
	 * When false, onBackPressed does nothing, so the back key neither cancels nor dismisses the
	 * dialog.
	 */
	private boolean cancelOnBack = true;

	public interface DismissListener {
		void onDismiss();

		void onCancel();
	}

	public BaseDialog(Context context,int theme) {
		super(context,theme);
		setup(context);
	}

	private void setup(Context context) { 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View content = onCreateView(getLayoutInflater(), null, savedInstanceState);
		// With a null view, no content is set and applyTheme is not called.
		if (content != null) {
			setContentView(content);
			applyTheme(ThemeManager.getColors());
		}
	}

	/**
	 * The dialog's content, made once when it is first shown; the theme is applied to it after.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Hook called only after onCreateView returned a view.
	 */
	public void applyTheme(ThemeColors colors) {
	}

	public void setCancelOnBack(boolean cancelOnBack) {
		this.cancelOnBack = cancelOnBack;
	}

	@Override
	public void onBackPressed() {
		if (cancelOnBack) {
			super.onBackPressed();
		}
	}

	/**
	 * A cancel (back key, touch outside) reports onCancel and then onDismiss.
	 */
	public void setDismissListener(final DismissListener listener) {
		// These setters replace any cancel or dismiss listener registered earlier on this dialog.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss();
			}
		});
	}
}
