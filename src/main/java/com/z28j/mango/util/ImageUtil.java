/*
 * Wraps the shared ImageLoader, which AppState.init configures, to show and load images. It also
 * handles inline base64 data URIs itself instead of passing them to the loader. loadImage and
 * displayImage2 check isBase64Uri first. Matching URIs are decoded by decodeBase64Image in a
 * TaskRunner task, and the result is reported through the same ImageLoadingListener callbacks the
 * loader uses. Every other URL goes to ImageLoader. Only the five prefixes in dataUriPrefixes are
 * recognized.
 */
package com.z28j.mango.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.app.mango.Resources2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;

public class ImageUtil {
    /**
     * Adds placeholder and error drawables and a RoundedBitmapDisplayer with a 2000 px corner
     * radius.
     */
    public static DisplayImageOptions fullOptions = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(Resources2.Drawable2.image_loding).showImageOnFail(Resources2.Drawable2.error_icon).showImageForEmptyUri(Resources2.Drawable2.error_icon).displayer(new RoundedBitmapDisplayer(2000)).build();
    /**
     * Caches only, with no placeholder or error images; the displayImage overloads without options
     * use it.
     */
    public static DisplayImageOptions defaultOptions = (new DisplayImageOptions.Builder()).cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * The first matching prefix is stripped before decoding; for example, "data:image/png;base64,"
     * is 22 characters, so decoding starts at index 22.
     */
    private static String[] dataUriPrefixes = new String[]{"data:image/png;base64,", "data:image/gif;base64,", "data:image/jpeg;base64,", "data:image/jpg;base64,", "data:image/x-icon;base64,"};

    public static void displayImage(String url, ImageView view) {
        ImageLoader.getInstance().displayImage(url, view, defaultOptions);
    }

    public static void displayImage(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    public static void displayImage(String url, ImageView view, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, view, defaultOptions, listener);
    }

    /**
     * Inline base64 images bypass the loader. The start callback fires at once, decoding runs in
     * the background, and success or failure is reported in onResult.
     */
    public static void loadImage(final String url, final ImageLoadingListener listener) {
        // listener must be non-null on this path, and onLoadingStarted runs synchronously on the
        // caller's thread with a null view.
        if (isBase64Uri(url)) {
            listener.onLoadingStarted(url, null);
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    return ImageUtil.decodeBase64Image(url);
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        listener.onLoadingFailed(url, null, new FailReason(FailReason.FailType.UNKNOWN, new Exception()));
                    } else {
                        Bitmap bitmap = (Bitmap) result;
                        listener.onLoadingComplete(url, null, bitmap);
                    }

                }
            });
        } else {
            ImageLoader.getInstance().loadImage(url, listener);
        }

    }

    /**
     * The prefix test is case-sensitive, and a null uri gives false.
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

    public static Bitmap decodeBase64Image(String uri) {
        String[] prefixes = dataUriPrefixes;
        int count = prefixes.length;

        for (int i = 0; i < count; ++i) {
            String prefix = prefixes[i];
            if (uri != null && uri.startsWith(prefix)) {
                String base64Uri = uri.substring(prefix.length());
                // Flag 0 is Base64.DEFAULT. Malformed base64 makes Base64.decode throw
                // IllegalArgumentException, while bytes that are not an image make decodeByteArray
                // return null.
                byte[] bitmapBytes = Base64.decode(base64Uri, 0);
                return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
            }
        }

        return null;
    }

    /**
     * Works like loadImage, but also sets the decoded bitmap on the view before onLoadingComplete;
     * ordinary URLs are displayed with defaultOptions.
     */
    public static void displayImage2(final String url, final ImageView view, final ImageLoadingListener listener) {
        if (isBase64Uri(url)) {
            listener.onLoadingStarted(url, view);
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    return ImageUtil.decodeBase64Image(url);
                }

                @Override
                public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        listener.onLoadingFailed(url, view, new FailReason(FailReason.FailType.UNKNOWN, new Exception()));
                    } else {
                        Bitmap bitmap = (Bitmap) result;
                        // view may be null; the listener is still told the result.
                        if (view != null) {
                            view.setImageBitmap(bitmap);
                        }

                        listener.onLoadingComplete(url, view, bitmap);
                    }

                }
            });
        } else {
            ImageLoader.getInstance().displayImage(url, view, defaultOptions, listener);
        }

    }
}
