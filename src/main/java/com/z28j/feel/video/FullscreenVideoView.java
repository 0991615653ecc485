/*
 * Full-screen layer that the activity's root decor view holds above all other content, showing the
 * WebView's custom view in immersive landscape mode. Construction saves the current orientation,
 * attaches the layer, and hooks playback completion if a VideoView is found inside the content.
 * Back key and playback end only call the hide listener. The owner must then call unload, which
 * tells the WebView callback, clears listeners, restores orientation and system bars, and detaches
 * the layer.
 */
package com.z28j.feel.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.z28j.mango.util.LogUtil;

/**
 * 这个视图是添加到activity ui项目根视图上面的，即它置于所有态的上方！
 * 因此所有附加它的地方都要注意调用<code>unload</code>
 */
public class FullscreenVideoView extends RelativeLayout {
    private static final String logTag = "b";
    /**
     * Saved before landscape is forced, and restored in unload.
     */
    private int originalOrientation;
    private int targetOrientation;
    private Activity activity;
    // 视频视图
    private View contentView;
    private WebChromeClient.CustomViewCallback callback;
    /**
     * Called for back key and playback completion; set to null by unload.
     */
    private OnHideListener listener;
    // 视频视图
    private VideoView videoView;

    public static interface OnHideListener {
        public void onHide();
    }

    /**
     * 用来监听视频播放事件
     */
    private class PlaybackListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer player) {
            // Asks the owner to hide the layer when playback ends.
            listener.onHide();
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            // Returning false leaves the error to the player's default handling.
            return false;
        }
    }

    public FullscreenVideoView(Activity activity, View contentView, WebChromeClient.CustomViewCallback callback, OnHideListener listener) {
        super(activity);
        this.activity = activity;
        this.contentView = contentView;
        this.callback = callback;
        this.listener = listener;
        setupFullscreen(activity);
    }

    /**
     * 递归查找VideoView实体
     */
    private VideoView findVideoView(View view) {
        // Depth-first search returning the first VideoView found, or null if the content holds
        // none, in which case no playback listeners are set.
        if (view instanceof ViewGroup) {
            LogUtil.logInfo(logTag, "ViewGroup " + view.getClass().getName());
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                VideoView videoView = findVideoView(vg.getChildAt(i));
                if (videoView != null) {
                    return videoView;
                }
            }
        } else {
            LogUtil.logInfo(logTag, "View " + view.getClass().getName());
            if (view instanceof VideoView) {
                return (VideoView) view;
            } else if (view instanceof ProgressBar) {
                // ProgressBar 不做处理
            }
        }
        return null;
    }

    private void setupFullscreen(Activity activity) {
        // Must be read before the landscape request below changes it.
        originalOrientation = activity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // Attaching to the decor view puts this layer above every other view in the activity.
        decor.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setKeepScreenOn(true);// 保持屏幕常亮
        videoView = findVideoView(contentView);
        if (videoView != null) {
            LogUtil.logInfo(logTag, "mRealVideoView!=null");
            // Two separate listener instances are created; both only call the shared hide
            // listener.
            videoView.setOnErrorListener(new PlaybackListener());
            videoView.setOnCompletionListener(new PlaybackListener());
            videoView.setBackgroundColor(Color.BLACK);
        }
        // setOrientationLandscape
        targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(targetOrientation);// 横屏显示
    }

    public void unload() {
        LogUtil.logInfo(logTag, "unload");

        // The callback is told here, and any exception from it is swallowed.
        try {
            callback.onCustomViewHidden();
        } catch (Throwable ignore) {

        }

        // Undoes the screen-on flag set in setupFullscreen.
        setKeepScreenOn(false);
        if (videoView != null) {
            videoView.setOnErrorListener(null);
            videoView.setOnCompletionListener(null);
            videoView = null;
        }
        listener = null;
        contentView = null;
        callback = null;
        // setOrientationBackToNoraml
        activity.setRequestedOrientation(originalOrientation);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        if (decor != null) {
            decor.removeView(this);
            // Clears the immersive flags, keeping only stable layout, so the status and navigation
            // bars come back.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // After this the layer has no activity or listener, so it cannot be shown again.
        activity = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch the child views leave unhandled, so nothing reaches the views below
        // the layer.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed; volume and all other keys return false so the system still
        // handles them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                listener.onHide();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;
            default:
                return false;
        }
    }

}
