/*
 * Shows the images recorded in a web page's network log as a generated HTML gallery and lets the
 * user save them all through a download service. setPage must supply the source RefreshWebView
 * before onContentReady, which registers the resume listener and calls resolveTitle. resolveTitle
 * renders the images already logged, asks the page's ResourceScanner for more, and renders again
 * once they are added. The save button confirms, sets albumConfirmed and calls downloadAlbum,
 * which asks for storage permission. The URLs from the latest render are the ones sent to the
 * service.
 */
package com.z28j.feel.reader;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.app.feel.downloader.SQDownloadService;
import com.z28j.feel.netlog.HtmlResource;
import com.z28j.feel.netlog.NetLog;
import com.z28j.feel.netlog.WebResource;
import com.z28j.feel.web.RefreshWebView;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.feel.web.WebViewListener;
import com.z28j.feel.webview.resource.ResourceScanner;
import com.z28j.mango.permission.PermissionCallback;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.pelmebex.view.dialog.AlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AlbumDownloadPage extends SingleWebFragment {

    /**
     * Weak, so this page does not keep the source view alive; every use checks for a cleared
     * reference.
     */
    private WeakReference<RefreshWebView> pageRef;
    /**
     * Replaced on each render by the URLs shown; downloadAlbum sends exactly this list.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Set when the user confirms the save. Either permission result clears it, so resumes after
     * that no longer start a download.
     */
    private boolean albumConfirmed = false;

    /**
     * Registered on browser.stateController in onContentReady and unregistered in onDestroy. A resume
     * calls downloadAlbum only while a confirmed save is still waiting for its permission result.
     */
    private WebViewListener pageCallback = new WebViewListener() {
        @Override
        public void onResume() {
            super.onResume();
            if (albumConfirmed) downloadAlbum();
        }
    };

    /**
     * Renders right away from what is already logged; the second render comes from the callback in
     * requestResources.
     */
    private void resolveTitle() {
        showImages();
        requestResources();
    }

    /**
     * Keeps image resources larger than 50 px on each side, with an area above 10,000 px and a
     * width at most 5 times the height. For example, 300x200 is kept, 600x100 is skipped for its
     * 6:1 ratio, and 100x100 fails the area test. The page is loaded with the source page's URL as
     * its base, and the save button is set again on every render.
     */
    private void showImages() {
        RefreshWebView refreshWebView = pageRef.get();
        if (refreshWebView == null) return;
        NetLog netLoger = refreshWebView.getNetLoger();
        if (netLoger != null) {
            List<String> selected = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            List<WebResource> tempList = new ArrayList<>();
            // Iterates a copy, because requestResources adds to the same log's resources.
            tempList.addAll(netLoger.getResources());
            for (WebResource res : tempList) {
                if (res != null && res.getType() != null && res.getType() == WebResource.ResourceType.IMAGE) {
                    if (res.width > 50 && res.height > 50 && res.width * res.height > 10 * 1000) {
                        if (((float) res.width / (float) res.height) > 5f) {
                            continue;
                        }
                        // htmlEncode escapes quotes and angle brackets so a URL cannot end the src
                        // attribute early.
                        sb.append("<img src='" + TextUtils.htmlEncode(res.url) + "' width='100%'>");
                        selected.add(res.url);
                    }
                }
            }

            // 没有足够大的图片时，显示所有图片
            if (selected.size() == 0) {
                for (WebResource res : tempList) {
                    if (res != null && res.getType() != null && res.getType() == WebResource.ResourceType.IMAGE) {
                        sb.append("<img src='" + TextUtils.htmlEncode(res.url) + "' width='100%'>");
                        selected.add(res.url);
                    }
                }
            }

            imageUrls = selected;
            loadHtml(sb.toString(), refreshWebView.getUrl());
            setGoBackVisible(true);
            setRightButton(R.string.kb, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.showConfirm(getSafeActivity(), "确认保存所有图片？", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            albumConfirmed = true;
                            downloadAlbum();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks the page's scanner for its resources, adds each one to the network log, then runs
     * requestManager through TaskRunner and renders again in its callback. Nothing happens if the
     * view is gone, it has no network log or scanner, or the callback receives null.
     */
    private void requestResources() {
        final RefreshWebView refreshWebView = pageRef.get();
        if (refreshWebView == null) return;

        final NetLog netLoger = refreshWebView.getNetLoger();
        if (netLoger != null) {
            ResourceScanner httpInterface = refreshWebView.getSQInterface();
            if (httpInterface != null) {
                httpInterface.requestResource(new ResourceScanner.ResourceCallback() {
                    @Override
                    public void onResources(HtmlResource[] resource) {
                        if (resource != null) {

                            ToastUtils.logDebug("RequestResource:" + resource.length);
                            for (HtmlResource hr : resource) {
                                netLoger.addWebResource(hr);
                            }

                            TaskRunner.execute(requestManager, new TaskCallback(null) {
                                @Override
                                public void onResult(Object result) {
                                    super.onResult(result);
                                    showImages();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns at once with no URLs, and then albumConfirmed stays set. When permission is granted
     * it sends the URL array, a folder name and the images directory to SQDownloadService. The
     * folder name is the view's title, else its URL, else the browser's title, with path
     * separators replaced by "_", so "a/b" becomes "a_b".
     */
    private void downloadAlbum() {
        if (imageUrls.size() == 0) return;
        ActivityDispatcher.notifyActivity(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new PermissionCallback() {
                    @Override
                    public void onDenied() {
                        albumConfirmed = false;
                        ToastUtils.logDebug("onDenied");
                    }

                    @Override
                    public void onGranted(boolean denied) {
                        albumConfirmed = false;
                        ToastUtils.logDebug("onGranted");
                        ToastUtils.showToast(ResourceUtil.getString2(R.string.gf));
                        String[] arr = new String[imageUrls.size()];
                        for (int i = 0; i < arr.length; i++) {
                            arr[i] = imageUrls.get(i);
                        }
                        Intent intent = new Intent(getSafeActivity(), SQDownloadService.class);
                        intent.setAction("START_DOWNLOAD_ALBUM");
                        intent.putExtra("ALBUM_DATA", arr);
                        RefreshWebView refreshWebView = pageRef.get();
                        String folderName = null;
                        if (refreshWebView != null) {
                            folderName = refreshWebView.getTitle();
                            if (folderName == null) {
                                folderName = refreshWebView.getUrl();
                            }
                        } else {
                            folderName = browser.getTitle();
                        }
                        intent.putExtra("ALBUM_NAME", folderName.replace(File.separator, "_"));
                        intent.putExtra("ALBUM_PATH", StorageManager.getImagesDir().getAbsolutePath());
                        getSafeActivity().startService(intent);
                    }
                });
    }

    /**
     * Must be called before onContentReady, since resolveTitle dereferences pageRef.
     */
    public void setPage(RefreshWebView refreshWebView) {
        pageRef = new WeakReference<>(refreshWebView);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // The listener is registered before resolveTitle, so a resume during a permission prompt
        // can reach downloadAlbum.
        browser.pendingRefresh = true;
        browser.fullscreenMode = true;
        browser.stateController.addListener(pageCallback);
        setUseWebTitle(false);
        setTitleId(R.string.n4);
        setActionBarAnimated(true, 500);
        resolveTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the browser is destroyed.
        browser.stateController.removeListener(pageCallback);
        browser.destroy();
    }
}
