/*
 * Manages a single full-screen custom view for a BrowserView. showCustomView wraps the page's view
 * in a FullscreenVideoView, which attaches itself above the activity, and hides the browser.
 * hideCustomView shows the browser again and unloads the overlay. While the overlay exists, key
 * presses are forwarded to it, and its back key or playback end calls back into hideCustomView.
 */
package com.z28j.feel.video;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;

import com.z28j.feel.web.BrowserView;
import com.z28j.mango.util.LogUtil;

/**
 * 视频全屏播放辅助类
 */
public class FullscreenVideoHelper {
    private static final String logTag = "a";

    /**
     * 全屏视频
     */
    private FullscreenVideoView videoHolderView;

    private BrowserView host;

    public FullscreenVideoHelper(BrowserView host) {
        super();
        this.host = host;
    }

    /**
     * 读取道一个key event，如果消费了就返回true
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Returns false when nothing is full screen, so the caller handles the key normally.
        if (videoHolderView == null) {
            return false;
        }
        return videoHolderView.onKeyDown(keyCode, event);
    }

    /**
     * 视频隐藏，回收相关资源
     */
    public boolean hideCustomView() {
        LogUtil.logInfo(logTag, "onHideCustomView");
        if (videoHolderView == null) {
            // A repeated call, such as the overlay's own hide listener after a manual hide, finds
            // null and does nothing.
            return false;
        }
        host.setVisibilityForVideo(View.VISIBLE);
        // unload reports the hide to the WebView callback and removes the overlay, so the
        // reference is dropped only afterwards.
        videoHolderView.unload();
        videoHolderView = null;
        return true;
    }

    public boolean showCustomView(View view, int requestedOrientation, final WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; the overlay always asks for landscape.
        return showCustomView(view, callback);
    }

    /**
     * 全屏视频
     */
    public boolean showCustomView(View view, final WebChromeClient.CustomViewCallback callback) {
        LogUtil.logInfo(logTag, "onShowCustomView");
        if (view == null) {
            return false;
        }
        // While one view is showing, a new request that has a callback is refused at once by
        // telling that callback its view is hidden.
        if (videoHolderView != null) {
            if (callback != null) {
                LogUtil.logInfo(logTag, "onShowCustomView->mVideoHolderView != null->onCustomViewHidden");
                callback.onCustomViewHidden();
                return false;
            }
        }
        videoHolderView = new FullscreenVideoView(host.getActivity(), view, callback, new FullscreenVideoView.OnHideListener() {
            @Override
            public void onHide() {
                LogUtil.logInfo(logTag, "onShowCustomView->Listener->onHideCustomView");
                hideCustomView();
            }
        });
        // The browser is hidden only after the overlay has been built and attached.
        host.setVisibilityForVideo(View.GONE);
        return true;
    }

    public void release() {
        // Any showing video is hidden while host is still set, since hideCustomView uses it.
        if (videoHolderView != null) {
            hideCustomView();
        }
        host = null;
    }

    /**
     * 当前全屏视频是否显示着？
     */
    public boolean isCustomViewShowing() {
        return videoHolderView != null;
    }
}
