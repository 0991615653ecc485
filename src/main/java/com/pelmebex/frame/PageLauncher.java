/*
 * Opens a page by starting a FrameActivity subclass with an intent that names the PageFragment
 * class to host and an optional argument Bundle. openFromTop reuses the class of the foreground
 * activity, and both entry points build the intent through buildIntent.
 */
package com.pelmebex.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.z28j.mango.util.AppState;
import com.z28j.mango.util.IntentUtil;

public class PageLauncher {

    public static void open(final Context context, final Class<? extends FrameActivity> activity,
                       final Class<? extends PageFragment> fragment, final Bundle bundle) {

        if (context == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        // startActivitySafely receives the intent built below; a null context or activity returns
        // earlier without starting anything.
        IntentUtil.startActivitySafely(buildIntent(context, activity, fragment, bundle));
    }

    public static void openFromTop(final Class<? extends PageFragment> fragment, final Bundle bundle) {

        // Nothing opens when there is no current activity or it is not a FrameActivity.
        Activity current = AppState.getActivity();

        if (current == null) {
            return;
        }

        if (current instanceof FrameActivity) {
            open(current, ((FrameActivity) current).getClass(), fragment, bundle);
        }

    }

    public static Intent buildIntent(final Context context, final Class<? extends FrameActivity> activity,
                                     final Class<? extends PageFragment> fragment, final Bundle bundle) {
        Intent intent = new Intent(context, activity);
        // The target activity reads the fragment class name and the bundle from these two extras;
        // fragment must not be null because its name is read here.
        intent.setAction("com.z28j.mango.intent.action.openpage");
        intent.putExtra("KEY_SUB_PAGE", fragment.getName());
        if (bundle != null) {
            // KEY_BUNDLE is absent from the intent when bundle is null.
            intent.putExtra("KEY_BUNDLE", bundle);
        }
        return intent;
    }
}
