package com.z28j.mango.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.app.mango.Resources2;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;

public class ImageUtil {
    public static c_2 fullOptions = (new c_2.a_2()).a(true).b(true).a(Resources2.Drawable2.image_loding).c(Resources2.Drawable2.error_icon).b(Resources2.Drawable2.error_icon).a(new com.b.a.b.c.c(2000)).a();
    public static c_2 defaultOptions = (new c_2.a_2()).a(true).b(true).a();
    /**
     * Only these exact prefixes count as inline images; every other URL goes to the loader.
     */
    private static String[] dataUriPrefixes = new String[]{"data:image/png;base64,", "data:image/gif;base64,", "data:image/jpeg;base64,", "data:image/jpg;base64,", "data:image/x-icon;base64,"};

    public static void displayImage(String url, ImageView view) {
        d_2.a().a(url, view, defaultOptions);
    }

    public static void displayImage(String url, ImageView view, com.b.a.b.f.a_2 listener) {
        d_2.a().a(url, view, defaultOptions, listener);
    }

    /**
     * Inline base64 images bypass the loader. The start callback fires at once, decoding runs in
     * the background, and success or failure is reported in onResult.
     */
    public static void loadImage(final String url, final com.b.a.b.f.a_2 listener) {
        if (isBase64Uri(url)) {
            listener.a(url, null);
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    return ImageUtil.decodeBase64Image(url);
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        // A null result is reported as a failure with an empty exception.
                        // decodeByteArray returns null when the bytes are not an image.
                        listener.a(url, null, new com.b.a.b.a.b(com.b.a.b.a.b.a_2.UNKNOWN, new Exception()));
                    } else {
                        Bitmap bitmap = (Bitmap) result;
                        listener.a(url, null, bitmap);
                    }

                }
            });
        } else {
            d_2.a().a(url, listener);
        }

    }

    /**
     * A null uri returns false.
     */
    public static boolean isBase64Uri(String uri) {
        String[] prefixes = dataUriPrefixes;
        int count = prefixes.length;

        for (int i = 0; i < count; ++i) {
            String prefix = prefixes[i];
            if (uri != null && uri.startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null for a null or non-matching uri. Flag 0 is Base64.DEFAULT, and malformed base64
     * makes decode throw.
     */
    public static Bitmap decodeBase64Image(String uri) {
        String[] prefixes = dataUriPrefixes;
        int count = prefixes.length;

        for (int i = 0; i < count; ++i) {
            String prefix = prefixes[i];
            if (uri != null && uri.startsWith(prefix)) {
                String base64Uri = uri.substring(prefix.length());
                byte[] bitmapBytes = Base64.decode(base64Uri, 0);
                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            }
        }

        return null;
    }

    /**
     * Like loadImage, but sets the decoded bitmap on the view before the completion callback.
     * Other URLs go to the loader with defaultOptions.
     */
    public static void displayImage2(final String url, final ImageView view, final com.b.a.b.f.a_2 listener) {
        if (isBase64Uri(url)) {
            listener.a(url, view);
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    return ImageUtil.decodeBase64Image(url);
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        listener.a(url, view, new com.b.a.b.a.b(com.b.a.b.a.b.a_2.UNKNOWN, new Exception()));
                    } else {
                        Bitmap bitmap = (Bitmap) result;
                        if (view != null) {
                            view.setImageBitmap(bitmap);
                        }

                        listener.a(url, view, bitmap);
                    }

                }
            });
        } else {
            d_2.a().a(url, view, defaultOptions, listener);
        }

    }
}
