/*
 * Reads and writes plain text on the system clipboard through the application context from
 * AppState. Reads use only the first clip item's text, and writes report success as a boolean.
 * copyTextWithToast adds a confirmation toast only when copyToClipboard returns true.
 */
package com.z28j.mango.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.app.mango.Resources2;
import com.pelmebex.config.util.StringUtil;

/**
 * This utility class is for clipboard.
 */
public class ClipboardUtils {


    /**
     * Get the text stored in the clipboard.
     *
     * @return the clipboard text
     */
    public static String getClipboardText() {
        Context context = AppState.getContext();
        if (context == null) {
            return null;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = null;
        try {
            // Clipboard access failures are swallowed and treated like an empty clipboard, which
            // gives null.
            cd = cm.getPrimaryClip();
        } catch (Throwable e) {
            // ignore
        }
        if (cd == null) {
            return null;
        }
        // Only the first item counts, and an item without text gives null.
        if (cd.getItemCount() > 0) {
            ClipData.Item item = cd.getItemAt(0);
            if (item != null) {
                CharSequence s = item.getText();
                if (s != null) {
                    return s.toString();
                }
            }
        }
        return null;
    }

    public static String getClipboardTextTruncated(int maxLength) {
        String clipboardMessage = ClipboardUtils.getClipboardText();
        // Text longer than 250 characters is cut to its first 250, so a 300-character clip comes
        // back as 250 characters. Null or empty text passes through unchanged.
        return (!StringUtil.isEmpty(clipboardMessage) && clipboardMessage.length() > 250) ? clipboardMessage.substring(0, 250) : clipboardMessage;
    }

    public static boolean copyToClipboard(String text) {
        // Null or empty text is rejected before the clipboard is touched, so copyTextWithToast
        // shows no toast for it.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        Context context = AppState.getContext();
        if (context == null) {
            // A missing context shows a failure toast here, unlike the empty-text case, which
            // fails silently.
            ToastUtils.showToastRes(Resources2.Strings.OperationFailure);
            return false;
        }

        ClipboardManager cm =
                (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("text", text);

        try {
            cm.setPrimaryClip(cd);
        } catch (Throwable e) {
            // ignored
        }
        // The result reflects only the input and context checks, because an exception from
        // setPrimaryClip is ignored.
        return true;
    }

    public static String getClipboardPreview() {
        return getClipboardTextTruncated(250);
    }

    /**
     * Copy the text and show the toast.
     *
     * @param text the text to copy
     */
    public static void copyTextWithToast(String text) {
        if (copyToClipboard(text)) {
            ToastUtils.showToastRes(Resources2.Strings.TextCopyed);
        }
    }
}
