/*
 * Opens the share dialogs on the current activity from AppState and turns text plus an optional
 * URI into ACTION_SEND intents. The dialog openers return null when no activity is available and
 * otherwise return the shown dialog. buildShareIntent makes every intent here. shareTo sends it to
 * one app through AppUtils, startShareChooser wraps it in the system chooser, and both stop when
 * it returns null. ShareDialog reads the public icon URL fields when it builds its cells.
 */
package com.z28j.mango.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.app.mango.R;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.UrlUtils;

import java.io.File;
import java.util.List;

public class ShareHelper {
    /**
     * ShareDialog reads these as the icon for each fixed cell, and the adapters load one only when
     * it is non-empty.
     */
    public static String qqIconUrl;
    public static String wechatIconUrl;
    public static String wechatMomentsIconUrl;
    public static String qzoneIconUrl;
    public static String weiboIconUrl;
    public static String alipayIconUrl;
    public static String copyIconUrl;
    public static String copyLinkIconUrl;
    public static String moreIconUrl;
    public static String qrcodeIconUrl;
    public static String smsIconUrl;
    public static String shareIconUrl;

    /**
     * Delegates to the image variant with no link, so a null imageUri returns null and shows
     * nothing.
     */
    public static ShareDialog showShareDialog(String text, Uri imageUri) {
        return showImageShareDialog(text, imageUri, null);
    }

    /**
     * Returns null for a null file, a missing file or a directory. It also returns null when
     * building the URI or opening the dialog throws, because the Throwable is swallowed.
     */
    public static ShareDialog showShareDialog(String text, File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                return null;
            }
            try {
                return showShareDialog(text, UrlUtils.getFileUri(file));
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    public static ShareDialog showTextShareDialog(String text) {
        return showTextShareDialog(text, null);
    }

    /**
     * Passes a null imageUri, so ShareDialog shows a copy or copy-link cell instead of SMS.
     */
    public static ShareDialog showTextShareDialog(String text, String shareLink) {
        Activity activity = AppState.getActivity();
        if (activity == null) {
            return null;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.setTitle(R.string.Share);
        shareDialog.setShareContent(text, null, shareLink);
        shareDialog.show();
        return shareDialog;
    }

    /**
     * Requires an image; a null imageUri returns null before any activity lookup.
     */
    public static ShareDialog showImageShareDialog(String text, Uri imageUri, String shareLink) {
        if (imageUri == null) {
            return null;
        }
        Activity activity = AppState.getActivity();
        if (activity == null) {
            return null;
        }
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.setTitle(R.string.Share);
        shareDialog.setShareContent(text, imageUri, shareLink);
        shareDialog.show();
        return shareDialog;
    }

    public static ShareMoreDialog showMoreShareDialog(String text, Uri imageUri) {
        Activity activity = AppState.getActivity();
        if (activity == null) {
            return null;
        }
        ShareMoreDialog moreDialog = new ShareMoreDialog(activity);
        moreDialog.setTitle(R.string.Share);
        moreDialog.setShareContent(text, imageUri);
        moreDialog.show();
        return moreDialog;
    }

    /**
     * Lists activities that handle ACTION_SEND in the default category for the given MIME type, as
     * AppInfo entries.
     */
    public static List<AppUtils.AppInfo> getShareTargets(String type) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(type);
        return AppUtils.toAppInfoList(AppUtils.queryActivities(intent));
    }

    public static void shareTo(AppUtils.AppInfo appInfo, String text, Uri imageUri) {
        shareTo(appInfo, text, imageUri, "image/*");
    }

    public static void shareTo(AppUtils.AppInfo appInfo, String text, Uri uri, String mime) {
        Intent intent = buildShareIntent(text, uri, mime);
        if (intent == null) {
            return;
        }

        AppUtils.shareToApp(appInfo, intent);
    }

    /**
     * Passes no text, but buildShareIntent still adds the share-from suffix when a context is
     * available.
     */
    public static void shareFile(File file, String mime) {
        startShareChooser(null, UrlUtils.getFileUri(file), mime);
    }

    public static void startShareChooser(String text, Uri uri, String mime) {
        Intent intent = buildShareIntent(text, uri, mime);
        if (intent == null) {
            return;
        }
        Intent chooser = Intent.createChooser(intent, ResourceUtil.getString2(R.string.Share));
        IntentUtil.startActivitySafely(chooser);
    }

    private static Intent buildShareIntent(String text, Uri imageUri, String mime) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        Context context = AppState.getContext();
        if (context != null) {
            text += " " + String.format(context.getString(R.string.share_from), context.getString(R.string.app_name));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (imageUri != null) {
            intent.setType(mime != null ? mime : "*/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(text)) {
            // The same text goes under three keys so receivers reading different extras all find
            // it.
            intent.putExtra("sms_body", text);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("Kdescription", text);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
