/*
 * Routes the browser's menus and overlay panels for a host HomeFragment and sends each menu action
 * back to the host. The home menu, tool panel, suggestion list and floating navigation buttons are
 * created on first use, added to host.containerLayout, and then reused and only shown or hidden.
 * Their listener callbacks call back into the host to push pages, load URLs, reset state or
 * dismiss menus. The host reference is shared state: detach() clears it, and after that most
 * methods and callbacks return early, so listeners that fire late do nothing. The class also
 * handles incoming intents, QR decoding, media opening, bookmarking and the animations of the
 * control bar and overlay.
 */
package com.garralia.feel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.z28j.account.AccountFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.db.dao.Mark;
import com.meltera.adblock.AdBlockManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.bookmark.MarkFragment;
import com.z28j.feel.controlbar.NavButtonsBar;
import com.app.feel.downloader.DownloadFragment;
import com.z28j.feel.history.HistoryFragment;
import com.z28j.feel.video.Record;
import com.z28j.feel.netlog.NetLogFragment;
import com.z28j.feel.netlog.WebResource;
import com.z28j.feel.reader.AlbumDownloadPage;
import com.zalratec.feel.nvbar.NavBarView;
import com.zalratec.feel.nvbar.Suggestion;
import com.zalratec.feel.nvbar.SuggestionList;
import com.app.feel.search.SearchEngineUtil;
import com.z28j.feel.web.JsWebView;
import com.z28j.feel.web.RefreshWebView;
import com.z28j.feel.webapp.WebAppData;
import com.z28j.feel.webapp.WebAppEditFragment;
import com.z28j.feel.webapp.WebAppHomeFragment;
import com.z28j.helper.DownloaderManager;
import com.z28j.magsite.core.MagsiteManager;
import com.z28j.mango.list.ListItemData;
import com.pelmebex.event.EventBus;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.permission.PermissionCallback;
import com.z28j.mango.share.ShareHelper;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ActivityDispatcher;
import com.z28j.mango.util.AnimationUtil;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.ContextUtils;
import com.z28j.mango.util.DateTimeUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewTreeUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IOToast;
import com.z28j.mango.view.StyledText;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.item.ItemDialog;
import com.z28j.mango.view.item.ListViewItem;
import com.z28j.rpc.RpcManager;
import com.app.setting.AboutSettingFragment;
import com.app.setting.AppSettings;
import com.app.setting.MoreView;
import com.app.setting.SettingListFragment;
import com.z28j.theme.ThemeFragment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrowserMenuController {
    /**
     * Log tag passed to LogUtil.logInfo when a web-search intent arrives.
     */
    private static final String TAG = "b";

    /**
     * Set by the constructor and cleared only by detach(). Listeners re-check it when they fire,
     * because a dialog, animation or delayed task can outlive the host.
     */
    private HomeFragment host = null;
    /**
     * Each panel field stays null until its show method first runs, then keeps the same view for
     * reuse. This navBar is the suggestion list, a different object from host.navBar.
     */
    private MoreView homePanel = null;
    private SuggestionList navBar = null;
    private NavButtonsBar controlPanel = null;
    private NavBarView toolPanel = null;

    public BrowserMenuController(HomeFragment host) {
        this.host = host;
    }

    /**
     * With download true, record.tag goes straight to DownloaderManager. Otherwise the tag becomes
     * a WebResource. It is typed MUSIC only when record.name is exactly "audio", and VIDEO for any
     * other name, so the ACTION_VIEW intent carries a matching mime type.
     */
    private void openMedia(boolean download, Record record) {
        if (download) {
            DownloaderManager.startDownload(record.tag);
        } else {
            WebResource resource = new WebResource(record.tag);
            resource.setType("audio".equals(record.name) ? WebResource.ResourceType.MUSIC : WebResource.ResourceType.VIDEO);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(resource.url), resource.getMimeType());
                // The viewer starts in a new task, separate from the browser's own task stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtil.startActivitySafely(intent);
                ToastUtils.logDebug(resource.getMimeType());
            } catch (Throwable e) {
                UrlLauncher.open(getActivity(), resource.url, false);
            }
            // This pause step runs after both the viewer path and the fallback, but never after a
            // download. It evaluates a script that calls sq_pauseVideo only when the page defines
            // that name.
            RefreshWebView webView = host == null ? null : host.getCurrentWebView();
            if (webView == null) {
                return;
            }
            webView.evaluateJs("if(sq_pauseVideo!=undefined) sq_pauseVideo();");
        }
    }

    /**
     * Prefers the host's activity. After detach() it falls back to whatever activity AppState
     * currently reports.
     */
    private Activity getActivity() {
        if (host != null) {
            return host.getSafeActivity();
        }
        return AppState.getActivity();
    }

    /**
     * On every call the panel is brought to front and slid up from below over 250 ms with
     * deceleration. The panel view and its listener are built only on the first call.
     */
    public void showHomePanel() {
        if (host == null) {
            return;
        }
        // density only feeds bottomMargin below, and 0 * density is 0, so the panel always sits
        // flush against the bottom-right corner.
        float density = host.getResources().getDisplayMetrics().density;
        if (homePanel == null) {
            homePanel = new MoreView(getActivity());

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.bottomMargin = (int) (0 * density);
            // The panel starts GONE, so nothing shows until the end of this method starts the
            // slide-in and makes it VISIBLE.
            homePanel.setVisibility(View.GONE);
            host.containerLayout.addView(homePanel, lp);
            // Most entries push a page and then call host.resetState(). onCase8Clicked and
            // onLogoDefaultClicked push without resetting, onCase12Clicked dismisses the menus
            // instead, and onHelpClicked and onCase1Clicked don't touch the host at all. Go by the
            // pages pushed here, not by the callback names.
            homePanel.setListener(new MoreView.SettingsListener() {
                @Override
                public void onUaChanged() {
                    if (host == null) {
                    }
                }

                @Override
                public void onUpgradeClicked() {
                    if (host == null) {
                        return;
                    }
                    // Opens the settings list built for the "HomeSettingFragment" key.
                    host.pushPage(SettingListFragment.newInstance("HomeSettingFragment"));
                    host.resetState();
                }

                @Override
                public void onShareClicked() {
                    if (host == null) {
                        return;
                    }
                    // Opens the downloads page.
                    host.pushPage(new DownloadFragment());
                    host.resetState();
                }

                @Override
                public void onCase5Clicked() {
                    if (host == null) {
                        return;
                    }
                    // Opens the history page.
                    host.pushPage(new HistoryFragment());
                    host.resetState();
                }

                @Override
                public void onSearchClicked() {
                    if (host == null) {
                        return;
                    }
                    // Opens the bookmarks page (MarkFragment).
                    host.pushPage(new MarkFragment());
                    host.resetState();
                }

                @Override
                public void onLogoTargetClicked(String url) {
                    if (host == null) {
                        return;
                    }
                    // Loads the URL attached to the logo target in the current browser, then
                    // resets host state.
                    host.loadUrl(url);
                    host.resetState();
                }

                @Override
                public void onCase8Clicked() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new WebAppHomeFragment());
                }

                @Override
                public void onCase9Clicked() {
                    if (host == null) {
                        return;
                    }
                    host.pushPage(new ThemeFragment());
                    host.resetState();
                }

                @Override
                public void onHelpClicked() {
                    // The last-closed flag is stored before finishing the activity. This path has
                    // no host check, so it still works after detach().
                    AppSettings.setLastClosed(true);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

                @Override
                public void onCase1Clicked() {
                    // Flips the no-footprint setting and then broadcasts EVENT_NOPRINT_CHANGE with
                    // no payload, so subscribers can read the new value.
                    AppSettings.setNoFootprint(!AppSettings.isNoFootprint());
                    EventBus.getInstance().dispatchEvent("EVENT_NOPRINT_CHANGE", null);
                }

                @Override
                public void onCase13Clicked() {

                }

                @Override
                public void onLogoDefaultClicked() {
                    if (host == null) {
                        return;
                    }
                    // Before the RPC layer is initialized, the account pages are skipped and the
                    // about page opens. Once it is initialized, the login state picks between the
                    // login page and the account page.
                    if (RpcManager.initialized) {
                        if (!AccountManager.getInstance().isLoggedIn()) {
                            host.pushPage(new LoginFragment());
                        } else {
                            host.pushPage(new AccountFragment());
                        }
                    } else {
                        host.pushPage(new AboutSettingFragment());
                    }
                }

                @Override
                public void onCase12Clicked() {
                    if (host == null) {
                        return;
                    }
                    // Uses the same bookmark path as the tool panel's onBookmark, then closes the
                    // menus.
                    addBookmark();
                    host.dismissMenus();
                }

                @Override
                public void onTouchDown() {
                    if (host == null) {
                        return;
                    }
                    host.resetState();
                }
            });
        }
        // Brought to front on every show, so the panel draws above any panel added to the same
        // container later, such as the tool panel or the suggestion list.
        homePanel.bringToFront();
        int height = homePanel.getHeight();
        // A panel that has not been laid out yet (its first show) reports height 0. The 275 dp
        // fallback keeps the slide-in distance from being zero, which would produce no visible
        // motion.
        if (height == 0) {
            height = DensityUtils.dpToPx(275.0F);
        }
        // fromY is the panel's height and toY is 0. With a height of 550 px, the panel starts 550
        // px below its resting place, which is just out of sight for a bottom-aligned view, and
        // rises into place.
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        animation.setDuration(250);
        homePanel.startAnimation(animation);
        homePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tool panel on first call and wires its listener. Every call then animates it in,
     * brings it to front, applies bgColor, passes the current URL, and has the host refresh its
     * menu state.
     */
    public void showToolPanel(final int bgColor) {
        if (host == null) {
            return;
        }
        if (toolPanel == null) {
            toolPanel = new NavBarView(getActivity());
            toolPanel.setVisibility(View.GONE);
            host.containerLayout.addView(toolPanel, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            toolPanel.setListener(new NavBarView.Listener() {

                @Override
                public void onDisplayMode(boolean isHome) {
                    if (host == null) {
                        return;
                    }
                    if (host == null || host.tabPanel == null || !host.tabPanel.isBrowserShown()) {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                        return;
                    }
                    if (isHome) {
                        showHistory();
                    } else {
                        host.getCurrentBrowser().getBrowserView().getWebView().autoScrollContent(isHome, false);
                    }
                    host.dismissMenus();
                }

                @Override
                public void onBookmark() {
                    if (host == null) {
                        return;
                    }
                    // Shares addBookmark() with the home menu's onCase12Clicked, then closes the
                    // menus.
                    addBookmark();
                    host.dismissMenus();
                }

                @Override
                public void onAddHome() {
                    if (host == null) {
                        return;
                    }
                    // Prefills a web-app editor from the current tab. The tint keeps only its low
                    // 24 bits and is formatted as six uppercase hex digits, so 0xFF3366CC becomes
                    // "#3366CC" and the alpha byte is dropped.
                    if (!host.tabPanel.isBrowserShown()) {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                        return;
                    }
                    String url = host.tabPanel.getUrl();
                    String title = host.tabPanel.getTitle();
                    int tintColor = host.tabPanel.getTintColor();
                    WebAppEditFragment page = new WebAppEditFragment();
                    WebAppData data = new WebAppData();
                    data.name = title;
                    data.url = url;
                    data.bgColor = String.format("#%06X", 0xFFFFFF & tintColor);
                    JsWebView webView = host.getNativeWebView();
                    if (webView != null) {
                        // An icon URL is filled in only when a native web view exists. Otherwise
                        // iconUrl keeps WebAppData's default.
                        data.iconUrl = webView.getTouchIconUrl();
                    }
                    page.setWebAppData(data);
                    host.pushPage(page);
                    host.dismissMenus();
                }

                @Override
                public void onAdMark() {
                    if (host == null) {
                        return;
                    }
                    // When ad blocking is off, a confirmation dialog asks whether to turn it on.
                    // The left button only dismisses. The right button sets adBlockOpenModel to
                    // true, refreshes the manager and enters edit mode. If blocking is already on,
                    // the dialog is skipped and edit mode starts at once.
                    if (!AdBlockManager.getInstance().isEnabled()) {
                        final AlertDialog dialog = new AlertDialog(getActivity());
                        dialog.setContent("广告拦截功能尚未开始，是否开启？");
                        dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                AppSettings.adBlockOpenModel.setValue(true);
                                AdBlockManager.getInstance().refresh(true);
                                // The dialog can still be open after detach(), so the host is
                                // checked again before entering edit mode.
                                if (host == null) {
                                    return;
                                }
                                host.enterEditMode();
                            }
                        });
                        dialog.show();
                    } else {
                        host.enterEditMode();
                    }
                }

                @Override
                public void onShare() {
                    if (host == null) {
                        return;
                    }
                    String desc = null;
                    String link = null;
                    // With a URL and at least one tab, the text is the title, two spaces and the
                    // URL (title "News" gives "News" followed by two spaces and the URL), or just
                    // the URL when the title is null. Otherwise a fixed app-promotion text and
                    // link are shared.
                    if (host.tabPanel.getUrl() != null && !host.hasNoTab()) {
                        String title = host.tabPanel.getTitle();
                        desc = (title != null ? host.tabPanel.getTitle() + "  " : "")
                                + host.tabPanel.getUrl();
                        link = host.tabPanel.getUrl();
                    } else {
                        desc = "给你分享一个干净清新脱俗的浏览器 http://browser.example";
                        link = "http://browser.example";
                    }
                    ShareHelper.showTextShareDialog(desc, link);
                    host.dismissMenus();
                }

                @Override
                public void onViewSource() {
                    if (host == null) {
                        return;
                    }
                    if (host == null || host.tabPanel == null || !host.tabPanel.isBrowserShown()) {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                        return;
                    }
                    // Asks the current web view for its page source, then closes the menus.
                    host.getCurrentWebView().requestSource();
                    host.dismissMenus();
                }

                @Override
                public void onResource() {
                    if (host == null) {
                        return;
                    }
                    if (host == null || host.tabPanel == null || !host.tabPanel.isBrowserShown()) {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                        return;
                    }
                    // The net-log page is bound to the current RefreshWebView. If there is none, a
                    // toast shows and no page is pushed, and the menus stay open.
                    NetLogFragment page = new NetLogFragment();
                    RefreshWebView cv = host.getCurrentWebView();
                    if (cv != null) {
                        page.setNetLogHost(cv);
                        host.pushPage(page);
                        host.dismissMenus();
                    } else {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                    }
                }

                @Override
                public void onToolkitLongClick() {
                    if (host == null) {
                        return;
                    }
                    // A long press on the toolkit opens the settings list for the
                    // "ToolkitSettingFragment" key.
                    host.pushPage(SettingListFragment.newInstance("ToolkitSettingFragment"));
                    host.dismissMenus();
                }

                @Override
                public void onQRScan() {
                    if (host == null) {
                        return;
                    }
                    // Starts the host's QR scan, then closes the menus.
                    host.startQrScan();
                    host.dismissMenus();
                }

                @Override
                public void onSkynetChanged() {
                }

                @Override
                public void onTranslate() {
                    if (host == null) {
                        return;
                    }
                    // A shown browser is required. The menus are dismissed even when the locale or
                    // URL is missing and nothing loads. Only a missing browser produces the toast.
                    if (host != null && host.tabPanel != null && host.tabPanel.isBrowserShown()) {
                        Locale locale = ContextUtils.getLocale(AppState.getContext());
                        if (locale != null) {
                            String encodedUrl = host.getCurrentUrl();
                            if (encodedUrl != null) {
                                try {
                                    String encodedLang = locale.getLanguage().toLowerCase();
                                    // Both query values are URL-encoded as UTF-8. For a "zh"
                                    // language, the first template is used, with the lowercased
                                    // country as target, so zh_TW gives "tw". Any other language
                                    // uses Google Translate with the language as target, so en_US
                                    // gives tl=en.
                                    String url = encodedLang.equals("zh")
                                            ? String.format("https://translate.baiducontent.com/transpage?from=auto&to=%s&source=url&query=%s",
                                            URLEncoder.encode(locale.getCountry().toLowerCase(), "UTF-8"),
                                            URLEncoder.encode(encodedUrl, "UTF-8"))
                                            : String.format("https://translate.google.com/translate?sl=auto&tl=%s&u=%s",
                                            URLEncoder.encode(encodedLang, "UTF-8"),
                                            URLEncoder.encode(encodedUrl, "UTF-8"));
                                    host.loadUrl(url);
                                } catch (UnsupportedEncodingException e) {
                                    // IGNORE
                                }
                            }
                        }
                        host.dismissMenus();
                    } else {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                    }
                }

                @Override
                public void onFindInPage() {
                    if (host == null) {
                        return;
                    }
                    // Find mode also needs host.navBar to exist. Unlike most entries, this one
                    // does not dismiss the menus.
                    if (host != null && host.tabPanel != null && host.tabPanel.isBrowserShown()
                            && host.navBar != null) {
                        host.navBar.enterFindMode();
                    } else {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                    }
                }


                @Override
                public void onSavePage() {
                    if (host == null) {
                        return;
                    }
                    // A tab must exist. The storage permission is requested through
                    // ActivityDispatcher before anything is written.
                    if (host == null || host.hasNoTab()) {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                        return;
                    }
                    final JsWebView webView = host.getNativeWebView();
                    if (webView != null) {
                        ActivityDispatcher.notifyActivity("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {
                            @Override
                            public void onDenied() {
                                ToastUtils.logDebug("onDenied");
                            }

                            @Override
                            public void onGranted(final boolean allgranted) {
                                // onGranted runs the save whatever allgranted says. The archive
                                // directory is created first if it is missing.
                                File file = StorageManager.getArchiveDir();
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                // The title, or the URL when the title is null, becomes the file
                                // name. Separators, "|" and ":" are replaced with "-", so "A|B: C"
                                // is saved as "A-B- C.mht".
                                String title = webView.getTitle();
                                if (title == null) {
                                    title = webView.getUrl();
                                }
                                title = title.replace(File.separator, "-").replace("|", "-").replace(":", "-");
                                String filename = title + ".mht";
                                String filepath = new File(file, filename).getAbsolutePath();
                                // With autoname false, WebView saves to exactly this path. The
                                // callback receives the saved path, or null when saving failed.
                                webView.saveWebArchive(filepath, false, new ValueCallback<String>() {

                                    @Override
                                    public void onReceiveValue(String s) {
                                        onSaved(s);
                                    }

                                    // A non-null path shows a toast whose action opens the
                                    // downloads list. A null path shows the failure toast.
                                    public void onSaved(String filepath) {
                                        if (filepath != null) {
                                            ToastUtils.showIOToast(new IOToast.IOToastBuilder(ResourceUtil.getString2(R.string.p4),
                                                    ResourceUtil.getString2(R.string.ii), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    DownloadFragment.openDownloads(host);
                                                }
                                            }));

                                        } else {
                                            ToastUtils.showToastRes(R.string.p1);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        ToastUtils.showToastRes(R.string.txt_no_page);
                    }
                }
            });
        }
        // The panel is shown and brought to front before it is recolored and given the URL, and
        // the host's menu state is refreshed last, once the panel is visible.
        ViewUtils.showAnimated(toolPanel, R.anim.j);
        toolPanel.bringToFront();
        toolPanel.setBgColor(bgColor);
        toolPanel.onUrlChanged(host.getCurrentUrl());
        host.refreshMenuState();
    }

    private String pendingTitle = null;

    /**
     * Shows title in host.navBar and records url in pendingTitle.
     */
    protected void updateTitle(final long browserId, final String title, final String url) {
        if (host == null) {
            return;
        }
        host.navBar.setTitle(title);
        pendingTitle = url;
    }

    /**
     * Handles VIEW and MAIN intents by opening their data URL, and WEB_SEARCH intents by loading a
     * search URL. Intents with any other action, or with no action, are ignored.
     */
    public void handleIntent(Intent intent) {
        if (host == null) {
            return;
        }
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action)) {
            final String dataString = intent.getDataString();
            // Extras default to opening a new tab (KEY_NEW_TAB true) and not replacing
            // (KEY_NEW_LOAD false) when the sender sets neither.
            final boolean newTab = intent.getBooleanExtra("KEY_NEW_TAB", true);
            final boolean replacing = intent.getBooleanExtra("KEY_NEW_LOAD", false);
            // Empty data ends handling with nothing opened; a magsite URL opens in its own page
            // instead of a tab.
            if (TextUtils.isEmpty(dataString)) {
                return;
            }
            if (MagsiteManager.getInstance().handleUrl(dataString)) {
                return;
            }
            if (newTab) {
                // The new-tab path runs 100 ms later, so the host is checked again inside the
                // task. Both paths pop the top page of the host's FrameActivity after loading.
                AppState.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (host == null) {
                            return;
                        }
                        host.openUrlInTab(dataString, replacing);
                        FrameActivity activity = host.getPageActivity();
                        if (activity != null) {
                            activity.popPage(true);
                        }
                    }
                }, 100L);
            } else {
                // Without a new tab, the URL loads into the current tab at once, with replacing
                // passed through.
                host.loadUrlReplacing(dataString, replacing);
                FrameActivity activity = host.getPageActivity();
                if (activity != null) {
                    activity.popPage(true);
                }
            }
        } else if (StringUtils.isEqual(action, Intent.ACTION_WEB_SEARCH)) {
            final String query = intent.getStringExtra("query");
            LogUtil.logInfo(TAG, "ACTION_WEB_SEARCH [%s]", query);
            if (TextUtils.isEmpty(query)) {
                return;
            }
            // An empty query or an empty search URL ends handling with nothing loaded and no page
            // popped.
            String url = SearchEngineUtil.buildSearchUrl(query);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            host.loadUrl(url);
            FrameActivity activity = host.getPageActivity();
            if (activity != null) {
                activity.popPage(true);
            }
        }
    }

    /**
     * Loads the image at url, decodes it as a QR code off the UI thread, and shows the result
     * through showUrlDialog. A failed load shows a toast, and a cancelled load does nothing.
     */
    public void decodeQrCode(String url) {
        ImageUtil.loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                TaskRunner.execute(new Task() {

                    @Override
                    public Object doInBackground() {
                        // A null or recycled bitmap gives a null result, which showUrlDialog turns
                        // into a toast.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Uses ZXing's BitmapDecoder, fully qualified here. Its result is cast
                            // to String in onResult.
                            return com.google.zxing.client.android.BitmapDecoder.decode(bitmap);
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        showUrlDialog((String) result);
                    }
                });
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtils.showToastRes(R.string.n0);
            }
        });
    }

    /**
     * Builds a full-screen suggestion list on first call. Every call makes it visible, replaces
     * its suggestions with lines of the given type, re-themes it, brings it to front and refreshes
     * the host's menu state.
     */
    public void showNavList(List<?> lines, int type) {
        if (host == null) {
            return;
        }
        if (navBar == null) {
            navBar = new SuggestionList(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            host.containerLayout.addView(navBar, lp);
            navBar.setListener(new SuggestionList.SuggestionListener() {

                // A tap on empty space closes the list and hides the keyboard of host.navBar.
                @Override
                public void onBlankClick() {
                    if (host == null) {
                        return;
                    }
                    hideNavList();
                    host.navBar.hideKeyboard();
                }

                @Override
                public void onSuggestionClick(Suggestion suggestion) {
                    if (host == null) {
                        return;
                    }
                    // The list is hidden before loading, and focus then returns to host.navBar.
                    hideNavList();
                    host.loadUrl(suggestion.url);
                    host.navBar.requestFocus();
                }

                @Override
                public void onQueryClick(String text) {
                    if (host == null) {
                        return;
                    }
                    // Query text is copied into the input only while the list is visible, so a tap
                    // landing during the hide animation changes nothing.
                    if (ViewUtils.isVisible(navBar)) {
                        host.navBar.setInputText(text);
                    }
                }
            });
        }
        navBar.setVisibility(View.VISIBLE);
        navBar.updateSuggestions(lines, type);
        navBar.applyTheme(ThemeManager.getColors());
        navBar.bringToFront();
        host.refreshMenuState();
    }

    /**
     * visible refers to the floating button panel. When it is true, the control bar goes away and
     * the panel appears, and false does the reverse. The panel is used only while the full-screen
     * mode index is 0. Under any other index, an existing visible panel is only hidden.
     */
    public void setControlBarVisible(boolean visible) {
        if (host == null) {
            return;
        }
        if (host.controlBar == null) {
            return;
        }
        final boolean isHidden = !ViewUtils.isVisible(host.controlBar);
        // The bar changes only when visible equals its current shown state. Passing true while the
        // bar shows animates it out and sets GONE. Passing false while it is hidden animates it in
        // and sets VISIBLE. Any other case leaves the bar alone.
        if (visible != isHidden) {
            AnimationUtil.startAnimation(host.controlBar, visible ? R.anim.e : R.anim.f);
            host.controlBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (AppSettings.getFullScreenModeIndex() == 0) {
            // The panel is created only when it is about to be shown: centered at the bottom with
            // a 10 dp margin, hidden at first, with its buttons mapped to back in tab, forward and
            // un-hiding the bars.
            if (visible && controlPanel == null) {
                controlPanel = new NavButtonsBar(getActivity());

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                lp.bottomMargin = DensityUtils.dpToPx(10.0F);
                host.containerLayout.addView(controlPanel, lp);
                ViewUtils.hide(controlPanel);
                controlPanel.setListener(new NavButtonsBar.NavButtonsListener() {

                    @Override
                    public void onFirstButtonClick() {
                        if (host == null) {
                            return;
                        }
                        host.goBackInTab();
                    }

                    @Override
                    public void onLastButtonClick() {
                        if (host == null) {
                            return;
                        }
                        host.goForward();
                    }

                    @Override
                    public void onMiddleButtonClick() {
                        if (host == null) {
                            return;
                        }
                        // The middle button brings the bars back by calling setBarsHidden(false,
                        // true) on the host.
                        host.setBarsHidden(false, true);
                    }
                });
            }
            if (controlPanel == null) {
                return;
            }
            // Showing animates the panel in only if it is hidden, then returns. Hiding animates it
            // out only if it is visible, and then falls through to the hide call at the end.
            if (visible) {
                if (!ViewUtils.isVisible(controlPanel)) {
                    AnimationUtil.startAnimation(controlPanel, R.anim.h);
                    ViewUtils.show(controlPanel);
                }
                return;
            } else {
                if (!ViewUtils.isVisible(controlPanel)) {
                    return;
                }
                AnimationUtil.startAnimation(controlPanel, R.anim.g);
            }
        } else {
            if (controlPanel == null || !ViewUtils.isVisible(controlPanel)) {
                return;
            }
        }
        // Reached only when an existing, visible panel must be hidden. This is either after the
        // exit animation under mode index 0, or directly without animation under any other index.
        ViewUtils.hide(controlPanel);
    }

    /**
     * Needs no host, since it touches only homePanel. It mirrors the show animation, from 0 down
     * to the panel's height, with acceleration over 200 ms instead of 250 ms. The panel is set
     * GONE at once and the animation plays over that.
     */
    public void hideHomePanel() {
        if (homePanel == null) {
            return;
        }
        try {
            int height = homePanel.getHeight();
            if (height == 0) {
                height = DensityUtils.dpToPx(275.0F);
            }
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, height);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);

            homePanel.startAnimation(animation);
            homePanel.setVisibility(View.GONE);
        } catch (IllegalStateException e) {
            // IGNORE
        }
    }

    /**
     * The suggestion list and tool panel are recolored only while visible, because showNavList
     * re-themes and showToolPanel sets bgColor on every show. The button panel is tinted whenever
     * it exists.
     */
    public void setTintColor(int tintColor) {
        if (navBar != null && ViewUtils.isVisible(navBar)) {
            navBar.applyTheme(ThemeManager.getColors());
        }
        if (controlPanel != null) {
            controlPanel.setTintColor(tintColor);
        }
        if (toolPanel != null && ViewUtils.isVisible(toolPanel)) {
            toolPanel.setBgColor(tintColor);
        }
    }

    /**
     * A null value only shows a toast. If UrlUtils cannot parse the text, the main button searches
     * for it; otherwise it loads the text. The second button always copies the original
     * text. Nothing is shown when there is no current activity.
     */
    public void showUrlDialog(final String url) {
        if (url == null) {
            ToastUtils.showToastRes(R.string.dp);
            return;
        }
        // Uses AppState's activity rather than the host's, so the dialog can still appear after
        // detach(). Its main button does nothing once the host is gone.
        final Activity activity = AppState.getActivity();
        if (activity != null) {
            final String domain = UrlUtils.getHost(url);
            AlertDialog.showMessage(activity,
                    ResourceUtil.getString2(domain == null ? R.string.ow : R.string.ox),
                    url,
                    ResourceUtil.getString2(domain == null ? R.string.fh : R.string.dt),
                    ResourceUtil.getString2(R.string.ao),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (host == null) {
                                return;
                            }
                            if (domain == null) {
                                // When no search URL can be built, the main button loads nothing.
                                String searchUrl = SearchEngineUtil.buildSearchUrl(url);
                                if (searchUrl != null) {
                                    host.loadUrl(searchUrl);
                                }
                            } else {
                                host.loadUrl(url);
                            }
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardUtils.copyToClipboard(url);
                            ToastUtils.showToastRes(R.string.gg);
                        }
                    });
        }
    }

    /**
     * The button panel receives the flag only under full-screen mode index 0, the only mode in
     * which setControlBarVisible shows it. The control bar always receives it.
     */
    public void setTemporarilyHidden(boolean tmpHiddens) {
        if (host == null) {
            return;
        }
        if (host.controlBar != null) {
            host.controlBar.setTmpHidden(tmpHiddens);
        }
        if (controlPanel != null && AppSettings.getFullScreenModeIndex() == 0) {
            controlPanel.setTmpHidden(tmpHiddens);
        }
    }

    public void setProgress(int newProgress) {
        // Progress is skipped only for mode index 1 with the auto mini bar off. Index 1 with the
        // mini bar on, or any other index, forwards progress whenever the panel exists.
        boolean isBarHidden = AppSettings.getFullScreenModeIndex() == 1 && !AppSettings.isUseAutoMiniBar();
        if (controlPanel != null && !isBarHidden) {
            controlPanel.setProgress(newProgress);
        }
    }

    /**
     * Uses the current page's recorded media. With none, nothing happens. With exactly one, it
     * opens or downloads that one directly. With several, the user picks from a dialog.
     */
    public void chooseVideo(final boolean download) {
        if (host == null) {
            return;
        }
        RefreshWebView webView = host.getCurrentWebView();
        if (webView == null) {
            return;
        }
        Map<String, Record> map = webView.getVideoMap();
        if (map.size() == 1) {
            Iterator<String> iterator = map.keySet().iterator();
            if (iterator.hasNext()) {
                String key = iterator.next();
                Record rec = map.get(key);
                // A lone entry with an empty key is skipped without a message.
                if (!TextUtils.isEmpty(key)) {
                    openMedia(download, rec);
                }
            }
        } else if (map.size() > 1) {
            ToastUtils.logDebug("多个视频");
            // 弹出对话框，列出页面中的视频
            ArrayList<ListItemData> videoList = new ArrayList<>();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Record record = map.get(key);
                ListItemData data = new ListItemData();
                data.title = new StyledText(record.tag);
                data.subtitle = new StyledText(DateTimeUtil.formatTime(record.timestamp));
                data.payload = record;
                videoList.add(data);
            }
            // Sorts newest first. Timestamps 100, 300 and 200 become 300, 200, 100. Comparing
            // explicitly instead of subtracting keeps long differences from overflowing an int
            // result.
            Collections.sort(videoList, new Comparator<ListItemData>() {
                @Override
                public int compare(ListItemData lhs, ListItemData rhs) {
                    Record left = (Record) lhs.payload;
                    Record right = (Record) rhs.payload;
                    if (right.timestamp > left.timestamp) {
                        return 1;
                    } else if (right.timestamp < left.timestamp) {
                        return -1;
                    }
                    return 0;
                }
            });
            Activity activity = host.getSafeActivity();
            final ItemDialog dialog = new ItemDialog(activity);
            // The dialog title depends on whether the choice will download or open the media.
            dialog.setTitleChained(download ? "下载媒体" : "打开媒体");
            final ListViewItem listViewItem = new ListViewItem(videoList);
            listViewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Takes the row's data from the adapter by position and passes its Record
                    // payload to openMedia with the same download flag.
                    ListItemData data = (ListItemData) listViewItem.getListView().getAdapter().getItemData(position);
                    openMedia(download, (Record) data.payload);
                }
            });
            dialog.addItem(listViewItem);
            dialog.show();
        }
    }

    public boolean isHomePanelShowing() {
        return ViewUtils.isVisible(homePanel);
    }

    public boolean isNavListShowing() {
        return ViewUtils.isVisible(navBar);
    }

    /**
     * The host's menu state is refreshed even when the list was never created.
     */
    public void hideNavList() {
        if (host == null) {
            return;
        }
        if (navBar != null) {
            ViewUtils.setGoneAnimated(navBar, true);
        }
        host.refreshMenuState();
    }

    /**
     * Does nothing until showToolPanel has created the panel. Otherwise it animates the panel out
     * and then refreshes the host's menu state.
     */
    public void hideToolPanel() {
        if (host == null) {
            return;
        }
        if (toolPanel == null) {
            return;
        }
        ViewUtils.hideAnimated(toolPanel, R.anim.i);
        host.refreshMenuState();
    }

    public boolean isToolPanelShowing() {
        return ViewUtils.isVisible(toolPanel);
    }

    /**
     * Cleared by restorePortrait and reported by isLandscape.
     */
    private boolean landscape = false;

    /**
     * Locks the activity to portrait and makes the host's control bar visible again.
     */
    public void restorePortrait() {
        if (host == null) {
            return;
        }
        landscape = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.controlBar.setVisibility(View.VISIBLE);
    }

    public boolean isLandscape() {
        return landscape;
    }

    /**
     * URL, title and tint are read on the calling thread before the background task starts. A null
     * URL ends the call silently, with no toast and no reset.
     */
    public void addBookmark() {
        if (host == null) {
            return;
        }
        if (!host.tabPanel.isBrowserShown()) {
            ToastUtils.showToastRes(R.string.txt_no_page);
            return;
        }
        final String url = host.tabPanel.getUrl();
        final String title = host.tabPanel.getTitle();
        final int tintColor = host.tabPanel.getTintColor();
        if (url != null) {
            host.resetState();
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    // The bookmark is looked up again by URL after adding, so onResult gets the
                    // stored Mark. A null lookup shows nothing.
                    BookmarkManager.getInstance().addBookmark(url, title, false, tintColor, null);
                    return BookmarkManager.getInstance().findByUrl(url);
                }

                @Override
                public void onResult(Object result) {
                    if (result == null) {
                        return;
                    }
                    final Mark mark = (Mark) result;
                    ToastUtils.showIOToast(new IOToast.IOToastBuilder(ResourceUtil.getString2(R.string.pq), ResourceUtil.getString2(R.string.jb), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toast's action opens that Mark in the bookmark page.
                            MarkFragment.open(mark);
                        }
                    }));
                }
            });
        }
    }

    /**
     * Shows the host overlay and disables the control bar and overlay tree. It then plays R.anim.e
     * on the overlay, sets the overlay GONE, and re-enables the control bar before sliding it in.
     */
    protected void showBars() {
        if (host == null) {
            return;
        }
        host.showOverlay();
        host.controlBar.setEnabled(false);
        ViewTreeUtils.setEnabledRecursive(host.overlayView, false);
        AnimationUtil.startAnimation(host.overlayView, R.anim.e);
        host.overlayView.setVisibility(View.GONE);
        host.controlBar.setEnabled(true);

        host.controlBar.setEnabled(true);
        // ABSOLUTE units make these values pixels. With a bar height of 144 px, the bar starts 144
        // px low and rises over 300 ms. Before layout, getHeight() is 0 and nothing moves.
        TranslateAnimation controlBarAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                host.controlBar.getHeight(), Animation.ABSOLUTE, 0.0f);
        controlBarAnimation.setDuration(300);
        controlBarAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        host.controlBar.setVisibility(View.VISIBLE);
        host.controlBar.startAnimation(controlBarAnimation);
        // Every direct child of the overlay moves down by the bar's height over 300 ms, opposite
        // to the bar's rise. This cast requires overlayView to be a ViewGroup.
        TranslateAnimation webViewAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                0.0f, Animation.ABSOLUTE, host.controlBar.getHeight());
        webViewAnimation.setDuration(300);

        for (int i = 0; i < ((ViewGroup) host.overlayView).getChildCount(); i++) {
            ((ViewGroup) host.overlayView).getChildAt(i).startAnimation(webViewAnimation);
        }
    }

    /**
     * Disables the control bar and the overlay tree, and plays R.anim.e on the bar. It then
     * re-enables the overlay, slides its children back up and shows the overlay.
     */
    protected void hideBars() {
        if (host == null) {
            return;
        }
        host.showOverlay();
        host.controlBar.setEnabled(false);
        ViewTreeUtils.setEnabledRecursive(host.overlayView, false);
        AnimationUtil.startAnimation(host.controlBar, R.anim.e, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // This runs when the animation ends, possibly after detach(), hence the host check.
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (host == null) {
                    return;
                }
                host.controlBar.setVisibility(View.INVISIBLE);
                host.controlBar.setEnabled(false);
            }
        });
        ViewTreeUtils.setEnabledRecursive(host.overlayView, true);
        // Each overlay child starts offset by the bar's height and slides to 0 over 300 ms while
        // the bar animates away.
        TranslateAnimation webViewAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE,
                host.controlBar.getHeight(), Animation.ABSOLUTE, 0.0f);
        webViewAnimation.setDuration(300);
        for (int i = 0; i < ((ViewGroup) host.overlayView).getChildCount(); i++) {
            ((ViewGroup) host.overlayView).getChildAt(i).startAnimation(webViewAnimation);
        }
        host.overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the home panel is re-themed here. The suggestion list and tool panel get their colors
     * in their show methods and in setTintColor.
     */
    protected void applyTint() {
        if (homePanel != null) {
            homePanel.applyTheme(ThemeManager.getColors());
        }
    }

    /**
     * Only the host link is dropped. The panels stay in the container, and later calls return
     * early at their host checks.
     */
    public void detach() {
        host = null;
    }

    /**
     * Pushes an AlbumDownloadPage bound to the current web view.
     */
    public void showHistory() {
        if (host == null) {
            return;
        }
        AlbumDownloadPage fragment = new AlbumDownloadPage();
        fragment.setPage(host.getCurrentWebView());
        host.pushPage(fragment);
    }

    public void updateAdBlockCount() {
        if (host == null) {
            return;
        }
        // The badge is touched only while skynetModel is on. The count falls back to 0 when there
        // is no tab or no current web view, so a stale badge resets.
        if (AppSettings.skynetModel.getValue()) {
            int count = 0;
            if (!host.hasNoTab()) {
                RefreshWebView webView = host.getCurrentWebView();
                if (webView != null) {
                    count = webView.getSkynetBlockCount();
                }
            }
            host.navBar.setBadgeCount(count);
        }
    }

    /**
     * The video button shows only when the current web view has at least one recorded entry, the
     * same entries chooseVideo offers. No tab or no web view hides it.
     */
    public void updateVideoButton() {
        if (host == null) {
            return;
        }
        if (!host.hasNoTab()) {
            RefreshWebView webView = host.getCurrentWebView();
            if (webView != null) {
                Map<String, Record> videoMap = webView.getVideoMap();
                host.navBar.setVideoViewVisible(videoMap.size() > 0);
                return;
            }
        }
        host.navBar.setVideoViewVisible(false);
    }
}
