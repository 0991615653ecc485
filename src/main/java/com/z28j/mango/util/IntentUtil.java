/*
 * Builds email and call intents and sends intents through the context or activity held in
 * AppState. Failures are caught, so callers get a boolean, or nothing, instead of an exception.
 * startActivitySafely tries the current activity first and then the application. scanMediaFile
 * needs a current activity and does nothing without one.
 */
package com.z28j.mango.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.io.File;

public class IntentUtil {

    public static Intent createEmailIntent(MailTo mt) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
        intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
        intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
        if (mt.getCc() != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
        }
        // The message/rfc822 type limits matching apps to those that handle email messages.
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * phoneNum is parsed as-is, so it must already be a full tel: URI.
     */
    public static Intent createCallIntent(String phoneNum) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL dials directly and needs the CALL_PHONE permission; without it startActivity
        // throws SecurityException.
        intent.setData(Uri.parse(phoneNum));
        // NEW_TASK allows the intent to start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void scanMediaFile(File file) {
        try {
            Activity activity = AppState.getActivity();
            if (activity == null) {
                return;
            }

            Uri uri = Uri.fromFile(file);
            // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index this single file.
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean startServiceSafely(Intent service) {
        final Context context = AppState.getContext();
        if (context == null) {
            return false;
        }

        try {
            context.startService(service);
            return true;
        } catch (Throwable e) {
            // ignore
        }

        return false;
    }

    public static boolean startActivitySafely(Intent intent) {
        final Activity activity = AppState.getActivity();
        if (activity != null) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Throwable e) {
            }
        }
        // Reached when there is no current activity or its startActivity threw. Starting from the
        // Application context needs FLAG_ACTIVITY_NEW_TASK on the intent; otherwise the platform
        // throws and this returns false.
        final Application application = AppState.getApplication();
        if (application != null) {
            try {
                application.startActivity(intent);
                return true;
            } catch (Throwable e) {
            }
        }
        return false;
    }
}
