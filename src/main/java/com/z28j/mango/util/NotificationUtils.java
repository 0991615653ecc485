/*
 * Builds and posts status bar notifications, mainly for download progress. createNotification and
 * showNotification fill a builder the same way; the first returns it and the second posts it.
 * newBuilder uses the channel form on Android O and later, with the channel id that createChannel
 * registers. showDownloadProgress reuses one cached builder per id while progress is between 1 and
 * 99. Otherwise it posts a fresh max-priority notification, which is cancelled three seconds after
 * progress reaches 100. Errors inside the try blocks are swallowed and end in a null builder or
 * nothing posted.
 */
package com.z28j.mango.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.mango.R;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;

import java.util.HashMap;
import java.util.Map;

public class NotificationUtils {

    /**
     * Builders for in-progress notifications, keyed by notification id and filled by
     * getOrCreateNotification.
     */
    private static Map<Integer, NotificationCompat.Builder> builders = new HashMap<>();

    public static NotificationCompat.Builder createNotification(int icon, String title, String text, String ticker, Intent intent) {
        try {
            Context context = AppState.getContext();
            // With no context the result is null, so callers have to check it.
            if (context == null) {
                return null;
            }
            NotificationCompat.Builder builder;
            // FLAG_UPDATE_CURRENT with the fixed request code 1 means an equal intent from an
            // earlier call has its extras replaced; FLAG_IMMUTABLE keeps receivers from altering
            // it.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder = newBuilder(context);
            // Null or empty strings are left unset rather than set blank.
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setContentIntent(pendingIntent);
            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker);
            }
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setSmallIcon(icon);
            return builder;
        } catch (Throwable e) {
            return null;
        }
    }

    public static void showNotification(int id, int icon, String title, String text, String ticker, Intent intent) {
        try {
            Context context = AppState.getContext();
            if (context == null) {
                return;
            }
            NotificationCompat.Builder builder;
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = newBuilder(context);
            if (!TextUtils.isEmpty(title)) {
                builder.setContentTitle(title);
            }
            if (!TextUtils.isEmpty(text)) {
                builder.setContentText(text);
            }
            builder.setContentIntent(pendingIntent);
            if (!TextUtils.isEmpty(ticker)) {
                builder.setTicker(ticker);
            }
            builder.setWhen(System.currentTimeMillis());
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            builder.setOngoing(false);
            builder.setSmallIcon(icon);
            // Posting again with an id that is already shown replaces that notification.
            notificationManager.notify(id, builder.build());
        } catch (Throwable e) {
        }
    }

    /**
     * The context is looked up when the delayed runnable fires, not when it is scheduled.
     */
    public static void cancelDelayed(final int id, long delay) {
        AppState.runDelayed(new Runnable() {

            @Override
            public void run() {
                Context context = AppState.getContext();
                if (context == null) {
                    return;
                }
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(id);
                }
            }
        }, delay);
    }

    /**
     * Unlike the other overload this has no try, so errors from build or notify reach the caller.
     */
    public static void showNotification(int id, NotificationCompat.Builder builder) {
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, builder.build());
    }

    public static void showDownloadProgress(final int id, final String title, final String info, final String ticker, final int progress, final String text, final Intent intent) {
        TaskRunner.execute(null, new TaskCallback(null) {
            @Override
            public void onResult(Object result) {
                super.onResult(result);
                NotificationCompat.Builder builder;
                // The posted id is the caller's id offset by a fixed amount; the builder cache and
                // cancelDelayed both use this offset id.
                int notificationId = id + 8923;
                // Example: progress 50 reuses the cached builder as a quiet, minimum-priority
                // update; 0 or 100 builds a new max-priority one, and only 100 or more schedules
                // the cancel.
                if (progress < 100 && progress > 0) {
                    // A cached builder keeps the intent and ticker from its first creation; only
                    // progress, title, text and info are set again here.
                    builder = getOrCreateNotification(notificationId, R.drawable.icon_upgrade, title, text, ticker, intent);
                    if (builder == null) {
                        return;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentTitle(title);
                    builder.setContentText(text);
                    builder.setContentInfo(info);
                    builder.setDefaults(8);
                    // The zero vibration pattern and null sound keep repeated progress updates
                    // silent.
                    builder.setVibrate(new long[]{0});
                    builder.setSound(null);
                    builder.setPriority(NotificationCompat.PRIORITY_MIN);
                    showNotification(notificationId, builder);
                } else {
                    // info goes in as content text, but setContentText below replaces it with
                    // text.
                    builder = createNotification(R.drawable.icon_upgrade, title, info, ticker, intent);
                    if (builder == null) {
                        return;
                    }
                    builder.setProgress(100, progress, false);
                    builder.setContentTitle(title);
                    builder.setContentText(text);
                    builder.setContentInfo(info);
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    showNotification(notificationId, builder);
                    // Progress of 0 or below gets the same notification but stays shown.
                    if (progress >= 100) {
                        cancelDelayed(notificationId, 3000);
                    }
                }
            }
        });
    }

    public static void createChannel(Context context) {
        // Channels exist only from Android O; earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return;
            }
            try {
                NotificationChannel mChannel = new NotificationChannel("SQ_DOWNLOAD_C", "SQ_DOWNLOAD",
                        NotificationManager.IMPORTANCE_LOW);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * A null builder from createNotification is stored too, but get then returns null again, so
     * the next call tries to build once more.
     */
    public static NotificationCompat.Builder getOrCreateNotification(int notificationId, int icon, String title, String text, String ticker, Intent intent) {
        NotificationCompat.Builder builer = builders.get(notificationId);
        if (builer == null) {
            builer = createNotification(icon, title, text, ticker, intent);
            builders.put(notificationId, builer);
        }
        return builer;
    }

    private static NotificationCompat.Builder newBuilder(Context context) {
        if (context == null) {
            return null;
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "SQ_DOWNLOAD_C");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }
}
