/*
 * Base activity that wraps its context with the locale from getLocale, applies the app font to
 * every content view it is given, and records itself in AppState as the current activity when it
 * is created, started and resumed. It also reports pause and resume to Analytics. Runtime
 * permissions go through two steps. requestPermission shows an explanation dialog, and tapping OK
 * sends the system request under a fresh request code with the callback stored against it.
 * onRequestPermissionsResult then looks up that callback, removes it and reports the outcome.
 */
package com.pelmebex.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.stats.agent.Analytics;
import com.app.mango.Resources2;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.permission.PermissionNames;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ContextUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.pelmebex.view.dialog.AlertDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseActivity extends Activity {
	/**
	 * Incremented before each use, so the first request sent uses 1977 and every later one gets a
	 * new code, which keeps concurrent requests mapped to their own callbacks.
	 */
	private int requestCode = 1976;

	/**
	 * Callbacks waiting for a system result, keyed by request code; an entry is added when OK is
	 * tapped and removed as soon as its result arrives.
	 */
	private Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<Integer, PermissionCallback>();

	/**
	 * Result is handed to ContextUtils.wrapContext in attachBaseContext; subclasses override it to
	 * force a locale.
	 */
	protected Locale getLocale(Context context) {
		return null;
	}

	/**
	 * Called from onCreate with ThemeManager's current colors; empty here so subclasses can style
	 * their views.
	 */
	public void applyTheme(ThemeColors colors) {
	}

	/**
	 * onGranted(false) means no prompt was needed, either below Android M or already granted.
	 * onGranted(true) means the user just granted it. onDenied follows a refusal, or a repeat call
	 * with showRationale set.
	 */
	public void requestPermission(final String permission,
			final PermissionCallback callback, final boolean showRationale) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			callback.onGranted(false);
			return;
		}
		int result = ContextCompat.checkSelfPermission(this, permission);
		if (result != PackageManager.PERMISSION_GRANTED) {
			// One flag per permission string, for example
			// "PERMISSION_REQ_android.permission.CAMERA".
			String prefKey = "PERMISSION_REQ_" + permission;
			if (showRationale) {
				// only ask once; later calls report the denial directly
				boolean requested = Prefs.getBoolean(prefKey, false);
				if (requested) {
					callback.onDenied();
					return;
				}
				// The flag is saved before the dialog shows, so a later call with showRationale
				// set reports denial even if the user never tapped OK this time.
				Prefs.putBoolean(prefKey, true);
			}
			// Falls back to the raw permission string when no readable label is known.
			String t = PermissionNames.getPermissionLabel(permission);
			if (t == null) {
				t = permission;
			}
			final String text = t;
			final AlertDialog dialog = new AlertDialog(this);
			dialog.setContent(AppState.getAppKey()
					+ ResourceUtil
							.getString2(Resources2.Strings.permission_tips)
					+ "\r\n\r\n" + text);
			dialog.setRightButton(
					ResourceUtil.getString2(Resources2.Strings.ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The code is taken at tap time, so a dialog that is never confirmed
							// uses up no code and leaves no pending callback.
							final int rc = ++requestCode;
							ActivityCompat.requestPermissions(
									BaseActivity.this, new String[] { permission },
									rc);
							// The system result arrives later through onRequestPermissionsResult,
							// which needs this entry to find the callback.
							permissionCallbacks.put(rc, callback);
							dialog.dismiss();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentCentered(false);
			dialog.show();
		} else {
			callback.onGranted(false);
		}
	}

	public void setFullScreen(boolean flag) {
		if (flag) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		super.addContentView(view, params);
		// Fonts are applied after the view is attached, so the whole added subtree is covered.
		FontUtil.applyFont(view);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping here, before any resources are loaded, makes the locale apply to everything the
		// activity inflates.
		super.attachBaseContext(ContextUtils.wrapContext(newBase,
				getLocale(newBase)));
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Bound before super.onCreate runs.
		TaskRunner.bind(this);
		super.onCreate(savedInstanceState);
		// The current activity is refreshed in onCreate, onStart and onResume, so
		// AppState.getActivity tracks the most recently shown one; BaseFragment.getSafeActivity
		// falls back to it.
		AppState.setActivity(this);
		applyTheme(ThemeManager.getColors());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		final PermissionCallback pc = permissionCallbacks.get(requestCode);
		// Codes that were not issued by requestPermission find no callback and are otherwise
		// ignored.
		if (pc != null) {
			permissionCallbacks.remove(requestCode);
			// Each request carries a single permission, so only the first result is checked; an
			// empty array, as when the request is interrupted, counts as denied.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				pc.onGranted(true);
			} else {
				// Offers a shortcut to the app's settings screen; onDenied fires right away and
				// does not wait for the user's choice.
				final AlertDialog dialog = new AlertDialog(this);
				dialog.setContent(ResourceUtil
						.getString2(Resources2.Strings.no_permission_tips));
				dialog.setLeftButton(
						ResourceUtil.getString2(Resources2.Strings.cancel),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setRightButton(
						ResourceUtil.getString2(Resources2.Strings.ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AppUtils.openAppSettings(BaseActivity.this);
								dialog.dismiss();
							}
						});
				dialog.show();
				pc.onDenied();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.setActivity(this);
		Analytics.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppState.setActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// An id-based layout gives no reference to the inflated view, so the whole decor view is
		// styled.
		FontUtil.applyFont(getWindow().getDecorView());
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		FontUtil.applyFont(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		FontUtil.applyFont(view);
	}
}
