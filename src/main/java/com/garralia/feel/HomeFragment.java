/*
 * Hosts the browser's main page: a WebTabPanel of web pages, a bottom ControlBar, an NvBar added
 * to the action bar, a bottom popup MenuView, and a BrowserMenuController that owns the tool, home
 * and navigation panels. createContentView inflates the layout and builds the controller.
 * onContentReady then creates the nav bar, wires the three listener objects and registers event
 * bus listeners, and finally opens any URL that openUrlInTab stored while the tab panel was still
 * null. Events from the panel, both bars and the web view funnel into shared helpers such as
 * resetState, dismissMenus, loadUrlInTab and refreshMenuState, which keep the exitPending flag,
 * bar visibility and the activity shadow in step. release undoes the wiring.
 */
package com.garralia.feel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.z28j.db.dao.WebApp;
import com.meltera.adblock.AdBlockManager;
import com.z28j.feel.bookmark.BookmarkImportFragment;
import com.z28j.feel.controlbar.ControlBar;
import com.zalratec.feel.nvbar.NvBar;
import com.z28j.feel.video.Record;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.web.ProgressWebView;
import com.z28j.feel.web.ReaderFragment;
import com.z28j.feel.web.RefreshWebView;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.feel.web.WebViewListener;
import com.z28j.feel.webapp.WebAppFragment;
import com.z28j.feel.webtab.WebBrowser;
import com.z28j.feel.webtab.WebTabPanel;
import com.z28j.gson.model.ReaderInfo;
import com.z28j.helper.EventReporter;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.frame.FileChooserListener;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.menu.MenuItemModel;
import com.z28j.mango.menu.MenuView;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IconModel;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.vividview.VividImageView;
import com.app.setting.AppSettings;
import com.app.setting.SettingListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeFragment extends PageFragment {

    /**
     * Tag passed to LogUtil for the lifecycle log lines written in onResume and onStop.
     */
    private final static String logTag = "c";
    /**
     * Key under which navBar is added as an action bar item in onContentReady.
     */
    private final String navBarTag = "HomeFragmentNvBarView";
    /**
     * URL kept by openUrlInTab while tabPanel is still null. onContentReady opens it once and sets
     * it back to null; pendingNewTab holds the flag that goes with it.
     */
    private String pendingUrl = null;
    private boolean pendingNewTab = true;
    /**
     * Time of the last back press that showed the exit toast. A later press more than 2000 after
     * it shows the toast again, otherwise the activity finishes. Starting at 0 means the first
     * press always takes the toast branch.
     */
    private long lastBackPressTime = 0;
    protected View rootView;
    protected RelativeLayout containerLayout;
    protected ControlBar controlBar;
    protected NvBar navBar;
    protected View overlayView;
    protected WebTabPanel tabPanel;
    /**
     * Set by enterEditMode and cleared by either button of the confirm dialog. While it is true,
     * the back key only opens the confirm dialog.
     */
    private boolean editMode = false;
    private MenuView popupMenu;
    /**
     * Both item lists are built on the first call to showMainMenu or showEditMenu and reused
     * afterwards.
     */
    private List<MenuItemModel> mainMenuItems;
    private List<MenuItemModel> editMenuItems;
    /**
     * Single-URI callback answered under request code 257 in onActivityResult and then set to
     * null.
     */
    private ValueCallback<Uri> uploadCallback = null;
    /**
     * Stored by onShowFileChooser before the chooser is launched, and answered with the parsed
     * result for request code 258.
     */
    private ValueCallback<Uri[]> fileChooserCallback = null;
    /**
     * Created in createContentView and detached in release. Most handlers check it for null before
     * use.
     */
    protected BrowserMenuController controller;
    /**
     * Set by prepareExit, and by onFindClick when it opens the tool panel; cleared by resetState
     * and dismissMenus. The onInterceptTouch handlers read it before a touch-down clears it, so
     * they report whether something was pending at the moment of the touch.
     */
    private boolean exitPending = false;
    /**
     * Handles EVENT_KEYBOARD_HIDE_SHOW. It forwards the Boolean payload to the controller as a
     * temporary hide flag, then makes the current browser recompute its action bar height. In
     * landscape the event is ignored.
     */
    private EventListener keyboardListener = new EventListener() {
        @Override public void onEvent(String s, Object o) {
            FrameActivity activity = getPageActivity();
            // Uses the configuration kept on the activity when present, and otherwise falls back
            // to the resources' configuration. No activity means no configuration, and the
            // orientation check is then skipped.
            Configuration configuration = activity == null ? null : activity.configuration;
            if (configuration == null && activity != null) {
                configuration = activity.getResources().getConfiguration();
            }
            if (configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return;
            }

            if (null != o && null != controller) {
                // The payload must be a Boolean; the null check above only guards against a
                // missing value.
                boolean hidden = (Boolean) o;
                controller.setTemporarilyHidden(hidden);

                WebBrowser browser = getCurrentBrowser();
                if (null != browser) {
                    browser.updateActionBarHeight();
                }
            }
        }
    };
    /**
     * Recomputes the back and forward button states when the nav gesture configuration changes.
     */
    private EventListener navGestureListener = new EventListener() {
        @Override public void onEvent(String key, Object value) {
            updateNavButtons();
        }
    };
    /**
     * Callbacks from the tab panel. Most nav bar updates here only happen while
     * tabPanel.isBrowserShown() is true, while the controller updates run regardless.
     */
    WebTabPanel.PanelListener tabPanelListener = new WebTabPanel.PanelListener() {
        @Override public void onPageStarted() {
            updateNavButtons();
        }

        // Every progress tick goes to the controller, which also refreshes its ad block count. The
        // nav bar only gets the tick while a browser is shown.
        @Override public void onProgressChanged(int progress) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.setProgress(progress);
            }
            if (null != controller) {
                controller.setProgress(progress);
                controller.updateAdBlockCount();
            }
        }

        @Override public void onReceivedError(int errorCode, String description, String failingUrl) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.updatePageState(errorCode, description, failingUrl);
            }
            // An error resets the controller's progress to 0.
            if (null != controller) {
                controller.setProgress(0);
            }
        }

        @Override
        public void onTabUpdated(long tabId, String title, String url) {
            if (null != controller) {
                controller.updateTitle(tabId, title, url);
            }
        }

        @Override public void onFaviconReceived(Bitmap icon) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.setFavicon(icon);
            }
        }

        @Override public void onBrowserTouch(MotionEvent event) {
            // exit modes
            resetState();
        }

        // Runs only on Lollipop and later, where FileChooserParams.createIntent exists. The
        // callback is stored before launching so that onActivityResult can answer it under request
        // code 258. If the intent cannot be started, a toast is shown instead.
        @Override public void onShowFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fileChooserCallback = callback;
                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, 258);
                } catch (Throwable e) {
                    ToastUtils.showToastRes(R.string.mx);
                }
            }
        }

        // A detected web app opens in its own pushed WebAppFragment.
        @Override public void onWebAppDetected(WebApp mWebApp) {
            WebAppFragment fragment = new WebAppFragment();
            fragment.setApp(mWebApp);
            pushPage(fragment);
        }

        @Override public void onFrameInfoChanged(PageFragment pageFragment) {
            pushPage(pageFragment);
        }

        @Override public void onUrlChanged(String url) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.setUrl(url);
            }
        }

        @Override public void onPageFinished(String url, Bitmap icon, String title) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.setPageStarted(url, icon, title);
            }
        }

        // Treated as the start of a new page: the nav bar shows the loading page, pending home and
        // tool panels close, the control bar's home icon follows the URL, and the controller
        // refreshes the ad block count and video button.
        @Override public void onTitleChanged(String url, String title) {
            navBar.setLoadingPage(url, title);
            resetState();
            dismissMenus();
            updateControlBarUrl(url);

            if (null != controller) {
                controller.updateAdBlockCount();
                controller.updateVideoButton();
            }
        }

        @Override
        public void onLoadOptionsChanged(String url, boolean recordHistory, boolean bookMarkable) {
            // Goes through loadUrlInTab, so the same history and bookmark flags reach the panel
            // and open panels are closed.
            loadUrlInTab(url, recordHistory, bookMarkable);
        }

        @Override public void onPanelStateChanged(boolean loading) {
            navBar.setLoading(loading);
        }

        // Shows a fixed title in title mode and opens the main menu, which in turn hides the
        // control bar.
        @Override public void onPageReset() {
            resetState();
            dismissMenus();
            navBar.setTitleMode(true);
            navBar.setTitle(ResourceUtil.getString2(R.string.q0));
            showMainMenu();
        }

        @Override public void onTintChanged(int tint) {
            applyTheme(tint);
        }

        @Override public void onUrlRequested(String message) {
            // The message is passed as a format argument, not as the format, so any % signs inside
            // it are not parsed. The message is HTML-encoded inside a pre element, so it shows as
            // literal wrapped text rather than as markup.
            String formatUrl = "<head><meta http-equiv='Content-Type' content='text/html; charset" +
                               "=utf-8'><meta name='viewport' content='initial-scale=1'></head><pre style='white-space: pre-wrap;word-wrap: break-word;'>%s</pre>";
            String html = String.format(formatUrl, TextUtils.htmlEncode(message == null ? "" : message));
            SingleWebFragment fragment = new SingleWebFragment();
            fragment.setUseWebTitle(false);
            // getCurrentUrl is null when no browser is shown.
            fragment.loadHtml(html, getCurrentUrl());
            fragment.showFindInPage = true;
            pushPage(fragment);
        }

        // Updates the URL and title only while a browser is shown, and always lets the controller
        // recount blocked ads. When the skynetModel setting is on, a second recount runs after a
        // delay of 500.
        @Override public void onPageUpdated(String url, String title) {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                navBar.setUrlTitle(url, title);
                updateControlBarUrl(url);
            }
            if (null != controller) {
                controller.updateAdBlockCount();

                if (AppSettings.skynetModel.getValue()) {
                    AppState.runDelayed(new Runnable() {
                        @Override public void run() {
                            controller.updateAdBlockCount();
                        }
                    }, 500);
                }
            }
        }

        // Swipes are ignored in find mode. Otherwise a downward swipe hides the bars and an upward
        // one shows them, in both cases animated.
        @Override public void onVerticalSwipe(boolean down) {
            if (navBar.isFindMode()) {
                return;
            }

            setBarsHidden(down, true);
        }

        // Leaves title mode and hides the popup menu, which shows the control bar again.
        @Override public void onDismissRequested() {
            navBar.setTitleMode(false);
            hideMenu();
        }

        @Override public void onNewTabRequested(String message) {
            BookmarkImportFragment fragment = new BookmarkImportFragment();
            fragment.setUrl(message);
            pushPage(fragment);
        }

        // Returns exitPending as it was before this call. On touch-down, both the home panel and
        // the tool panel are closed.
        @Override public boolean onInterceptTouch(boolean isTouchDown) {
            boolean result = exitPending;
            if (isTouchDown) {
                resetState();
                dismissMenus();
            }
            return result;
        }

        // Brings the controller's bars back, leaves title mode and recomputes the activity shadow,
        // which depends on whether the switcher is shown.
        @Override public void onTabSwitcherHidden() {
            if (null != controller) {
                controller.showBars();
            }
            navBar.setTitleMode(false);
            refreshMenuState();
        }

        // The string is parsed as ReaderInfo JSON on a background task, and a null result stops
        // there. An existing ReaderFragment.instance is updated in place. Otherwise a new reader
        // page is pushed whose content listener loads the next page of the current web view while
        // a browser is shown, and whose result listener refreshes the nav bar's URL state.
        @Override public void onUrlPreview(final String url) {
            // parse the reader info, then refresh the open reader page or push a new one
            TaskRunner.execute(getRequestManager(), new Task() {
                @Override public Object doInBackground() {
                    return JsonUtil.fromJson(url, ReaderInfo.class);
                }

                @Override public void onResult(Object result) {
                    super.onResult(result);
                    if (result == null) {
                        return;
                    }
                    ReaderInfo info = (ReaderInfo) result;
                    if (ReaderFragment.instance != null) {
                        ReaderFragment.instance.readerInfo = info;
                        ReaderFragment.instance.pageUrl = getCurrentBrowser().getUrl();
                        ReaderFragment.instance.setTitleText(getCurrentWebView().getTitle());
                        ReaderFragment.instance.resolveTitle();
                        return;
                    }
                    ReaderFragment fragment = new ReaderFragment();
                    fragment.contentListener = new ReaderFragment.ContentListener() {
                        @Override public void onContentLoaded() {
                            if (ReaderFragment.instance != null && tabPanel != null && tabPanel.isBrowserShown()) {
                                ReaderFragment.instance.getPageActionBar().showProgressDelayed(true, 0L);
                                getCurrentBrowser().getBrowserView().getWebView().loadNextPage();
                            }
                        }
                    };
                    fragment.setResultListener(new FileChooserListener() {
                        @Override public void onLeave(int requestCode, Object data) {
                        }

                        @Override public void onResult(int requestCode, Object data) {
                            navBar.refreshUrlState();
                        }
                    });
                    fragment.readerInfo = info;
                    fragment.pageUrl = getCurrentBrowser().getUrl();
                    fragment.setTitleText(getCurrentWebView().getTitle());
                    pushPage(fragment);
                    navBar.refreshUrlState();
                }
            });
        }

        // Closes panels, hides the controller's bars and titles the nav bar with the current tab's
        // title, or a fixed string when no browser is shown.
        @Override public void onTabSwitcherShown() {
            resetState();
            dismissMenus();
            if (null != controller) {
                controller.hideBars();
            }
            navBar.setTitleMode(true);
            navBar.setTitle(tabPanel.isBrowserShown() ? tabPanel.getTitle() : ResourceUtil.getString2(
                    R.string.ca));
            refreshMenuState();
        }

        // Swipe back and forward reuse the same helpers as the control bar's back and forward
        // buttons.
        @Override public void onSwipeBack() {
            goBackInTab();
        }

        @Override public void onSwipeForward() {
            goForward();
        }

        @Override public int getTabCount() {
            return getActionBarHeight();
        }

        // The control bar's current height while it is visible, and 0 while it is hidden.
        @Override public int getTabLimit() {
            return ViewUtils.isVisible(controlBar) ? controlBar.getHeight() : 0;
        }
    };

    /**
     * Sends the same back and forward flags to the control bar buttons and to the tab panel.
     * Example: with no browser shown but a leftover URL in the panel, back is disabled and forward
     * is enabled. Returns early before the panel exists.
     */
    private void updateNavButtons() {
        if (tabPanel == null) {
            return;
        }
        boolean browserShown = tabPanel.isBrowserShown();
        boolean canGoBack = browserShown;
        boolean canGoForward;
        if (browserShown) {
            // Back is enabled exactly when a browser is shown. Forward follows
            // tabPanel.canGoForward() while a browser is shown; otherwise it is enabled only when the
            // panel still holds a non-empty URL.
            canGoForward = tabPanel.canGoForward();
        } else {
            canGoForward = !TextUtils.isEmpty(tabPanel.getUrl());
        }
        controlBar.setGobackButtonEnable(canGoBack);
        controlBar.setGoforwardButtonEnable(canGoForward);
        tabPanel.setNavCanGoBack(canGoBack);
        tabPanel.setNavCanGoForward(canGoForward);
    }

    /**
     * Callbacks from the bottom control bar.
     */
    ControlBar.ControlBarListener controlBarListener = new ControlBar.ControlBarListener() {
        // While a browser is shown, home calls resolveTitle, which leaves find mode and calls
        // tabPanel.goBack. Otherwise the nav bar is reset.
        @Override public void onHomeClick() {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                resolveTitle();
            } else {
                navBar.reset();
            }
        }

        // Same contract as the tab panel's onInterceptTouch, except that a touch-down also leaves
        // find mode first.
        @Override public boolean onInterceptTouch(boolean isTouchDown) {
            boolean result = exitPending;
            if (isTouchDown) {
                if (navBar.isFindMode()) {
                    navBar.exitFindMode();
                }
                resetState();
                dismissMenus();
            }
            return result;
        }

        @Override public void onGobackClick() {
            goBackInTab();
        }

        @Override public void onGoForwardClick() {
            goForward();
        }

        // Opens the home panel and marks an exit as pending through prepareExit.
        @Override public void onSwitchBarClick() {
            prepareExit();
        }

        // Both long clicks open the swipe setting dialog, and only while a browser is shown.
        @Override public void onGobackLongClick() {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                tabPanel.showSwipeSettingDialog();
            }
        }

        @Override public void onGoForwardLongClick() {
            if (tabPanel != null && tabPanel.isBrowserShown()) {
                tabPanel.showSwipeSettingDialog();
            }
        }

        @Override public void onHomeLongClick() {
            navBar.reset();
        }

        @Override public void onMenuLongClick() {
            tabPanel.resetBrowser();
        }

        // Opens a null URL through openUrlInTab, the same call the overlay's R.id.hl button makes.
        @Override public void onMultiLongClick() {
            openUrl(null);
        }

        // Applies the base theme color before showing the tab switcher. applyTheme(int) also picks
        // the base color on its own when no browser is shown.
        @Override public void onMultiClick() {
            // theme
            applyTheme(ThemeManager.getColors().baseColor);
            if (tabPanel != null) {
                tabPanel.showTabSwitcher();
            }
        }
    };

    /**
     * Serves the three overlay buttons wired in showOverlay and dispatches by view id: R.id.hj
     * hides the tab switcher, R.id.hk clears the tabs and R.id.hl opens a null URL.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.hj: {
                    if (tabPanel != null) {
                        tabPanel.hideTabSwitcher();
                    }
                }
                break;
                case R.id.hk: {
                    if (tabPanel != null) {
                        tabPanel.clearTabs();
                    }
                }
                break;
                case R.id.hl: {
                    openUrl(null);
                }
                break;
            }
        }
    };

    /**
     * Handles ACTION_ONLINE_CONFIG_CHANGE by pausing the browser and refreshing the control bar's
     * red dot.
     */
    private EventListener onlineConfigListener = new EventListener() {
        @Override public void onEvent(String s, Object o) {
            if (tabPanel != null) {
                tabPanel.pauseBrowser();
            }
            if (controlBar != null) {
                controlBar.updateRedDot();
            }
        }
    };

    /**
     * The popup menu starts hidden. showMainMenu and showEditMenu fill it and show it, and
     * hideMenu hides it again.
     */
    @Override protected View createBottomView() {
        popupMenu = new MenuView(getSafeActivity());
        ViewUtils.hide(popupMenu);
        return popupMenu;
    }

    /**
     * Does nothing outside edit mode. Both buttons leave edit mode, leave title mode and hide the
     * menu. They differ only in the value given to setBrowserEnabled: false for the left button
     * and true for the right one.
     */
    private void showConfirmDialog() {
        if (editMode) {
            final AlertDialog dialog = new AlertDialog(getSafeActivity());
            dialog.setTitleText(ResourceUtil.getString2(R.string.lf));
            dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    tabPanel.setBrowserEnabled(false);
                    navBar.setTitleMode(false);
                    hideMenu();
                    editMode = false;
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    tabPanel.setBrowserEnabled(true);
                    navBar.setTitleMode(false);
                    hideMenu();
                    editMode = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Null when there is no panel or no browser is shown, so callers must accept a null URL.
     */
    public String getCurrentUrl() {
        if (hasNoTab()) {
            return null;
        }
        return tabPanel != null ? tabPanel.getUrl() : null;
    }

    /**
     * True when the panel does not exist yet or is not showing a browser. Theme, find and shadow
     * logic all branch on it.
     */
    public boolean hasNoTab() {
        if (tabPanel == null) {
            return true;
        } else {
            return !tabPanel.isBrowserShown();
        }
    }

    /**
     * The list is built once. Two items change the current browser's column count by +1 and -1,
     * and the third clears the tab panel's cache. Showing the menu hides the control bar; hideMenu
     * reverses both.
     */
    private void showMainMenu() {
        if (mainMenuItems == null) {
            mainMenuItems = new ArrayList<MenuItemModel>();
            mainMenuItems.add(new MenuItemModel(new IconModel(R.string.le), ResourceUtil.getString2
                    (R.string.hd), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    WebBrowser browser = getCurrentBrowser();
                    if (null != browser) {
                        browser.changeColumns(1);
                    }
                }
            }));

            mainMenuItems.add(new MenuItemModel(new IconModel(R.string.ld), ResourceUtil.getString2
                    (R.string.hc), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    WebBrowser browser = getCurrentBrowser();
                    if (null != browser) {
                        browser.changeColumns(-1);
                    }
                }
            }));

            mainMenuItems.add(MenuItemModel.create(6, new View
                    .OnClickListener() {
                @Override public void onClick(View view) {
                    if (tabPanel != null) {
                        tabPanel.clearCache();
                    }
                }
            }));
        }
        popupMenu.setItems(mainMenuItems);
        ViewUtils.hide(controlBar);
        ViewUtils.setShownAnimated(popupMenu, false);
    }

    /**
     * Built once. The first item opens the confirm dialog, which only appears in edit mode, and
     * the second closes all tabs through recycleWebView. Like the main menu, it hides the control
     * bar.
     */
    private void showEditMenu() {
        if (editMenuItems == null) {
            editMenuItems = new ArrayList<MenuItemModel>();
            editMenuItems.add(MenuItemModel.create(7, new View
                    .OnClickListener() {
                @Override public void onClick(View view) {
                    showConfirmDialog();
                }
            }));
            editMenuItems.add(new MenuItemModel(new IconModel(R.string.jv), ResourceUtil.getString2
                    (R.string.cx), new View.OnClickListener() {
                @Override public void onClick(View view) {
                    closeAllTabs();
                }
            }));
        }
        popupMenu.setItems(editMenuItems);
        ViewUtils.hide(controlBar);
        ViewUtils.setShownAnimated(popupMenu, false);
    }

    /**
     * Undoes showMainMenu and showEditMenu: the popup slides out with an animation and the control
     * bar is shown.
     */
    private void hideMenu() {
        ViewUtils.hideAnimated(popupMenu, R.anim.e);
        ViewUtils.show(controlBar);
    }

    /**
     * Sets the current color on the shared ThemeColors object: the base color when no browser is
     * shown, otherwise the page tint. It then pushes the colors to the nav bar and the activity.
     * The controller always receives the raw tint, even when the base color was chosen.
     */
    private void applyTheme(int tint) {
        ThemeColors colors = ThemeManager.getColors();
        if (hasNoTab()) {
            colors.setCurrentColor(colors.baseColor);
        } else {
            colors.setCurrentColor(tint);
        }
        refreshMenuState();
        navBar.applyTheme(colors);
        FrameActivity activity = getPageActivity();
        if (null != activity) {
            activity.applyTheme(colors);
        }
        if (null != controller) {
            controller.setTintColor(tint);
        }
    }

    /**
     * Null-safe, so it can run before createContentView has found the control bar.
     */
    private void updateControlBarUrl(String url) {
        if (null != controlBar) {
            controlBar.updateHomeIcon(url);
        }
    }

    /**
     * Callbacks from the nav bar in the action bar, covering search, loading, find-in-page and a
     * few shortcuts.
     */
    private NvBar.NvBarListener navBarListener = new NvBar.NvBarListener() {
        @Override public void onClose() {
            if (tabPanel != null) {
                tabPanel.resetBrowser();
            }
        }

        // Suggestions and their total count go to the controller's navigation list.
        @Override public void onSuggestions(List<?> suggestions, int totalCount) {
            if (null != controller) {
                controller.showNavList(suggestions, totalCount);
            }
        }

        // A search or typed address loads with history recorded and not bookmarkable.
        @Override public void onSearch(String message) {
            loadUrlInTab(message, true, false);
        }

        // When loading starts, the home and tool panels close; when it ends, the navigation list
        // is hidden.
        @Override public void onLoadingChanged(boolean loading) {
            if (loading) {
                resetState();
                dismissMenus();
            } else {
                if (null != controller) {
                    controller.hideNavList();
                }
            }
        }

        @Override public void onReload() {
            if (tabPanel != null) {
                tabPanel.reloadPage();
            }
        }

        // A blank query clears the highlights. Otherwise it uses findAllAsync on Jelly Bean and
        // later and findAll before that. Async results arrive through the FindListener set in
        // onFindShown.
        @Override public void onFindText(String message) {
            if (hasNoTab()) {
                return;
            }
            WebView webView = getNativeWebView();
            if (null == webView) {
                return;
            }
            if (StringUtil.isBlank(message)) {
                webView.clearMatches();
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.findAllAsync(message);
            } else {
                webView.findAll(message);
            }
        }

        // Forwards the flag to the controller's video chooser.
        @Override public void onMenuClick(boolean disable) {
            controller.chooseVideo(disable);
        }

        @Override public void onReset() {
            resetState();
            dismissMenus();
        }

        // Opens the settings list page named SearchEngineSettingFragment.
        @Override public void onStart() {
            pushPage(SettingListFragment.newInstance("SearchEngineSettingFragment"));
        }

        // Opens the ad block mark dialog for the current URL, which is null when no browser is
        // shown.
        @Override public void onEnd() {
            AdBlockManager.getInstance().showMarkDialog(HomeFragment.this, getCurrentUrl());
        }

        // Toggles the tool panel. resetState first closes the home panel. Opening the tool panel
        // then sets exitPending, and closing goes through dismissMenus, which clears the flag.
        @Override public void onFindClick() {
            resetState();
            if (controller != null && !controller.isToolPanelShowing()) {
                controller.showToolPanel(ThemeManager.getColors().currentColor);
                exitPending = true;
            } else {
                dismissMenus();
            }

        }

        // Attaches a FindListener that forwards the active match, the match count and the done
        // flag to the nav bar; onFindHidden removes it.
        @Override public void onFindShown() {
            dismissMenus();
            // set find listener
            WebView webView = getNativeWebView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.setFindListener(new WebView.FindListener() {
                    @Override
                    public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
                                                     boolean isDoneCounting) {
                        navBar.updateFindResult(activeMatchOrdinal, numberOfMatches, isDoneCounting);
                    }
                });
            }
        }

        @Override public void onFindHidden() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getNativeWebView().setFindListener(null);
            }
        }

        // findNext(true) moves to the next match, and onFindPrevious uses findNext(false) for the
        // previous one. Both stop when no browser or web view is present.
        @Override public void onFindNext() {
            if (hasNoTab()) {
                return;
            }
            WebView webView = getNativeWebView();
            if (null == webView) {
                return;
            }

            webView.findNext(true);
        }

        @Override public void onFindPrevious() {
            if (hasNoTab()) {
                return;
            }
            WebView webView = getNativeWebView();
            if (null == webView) {
                return;
            }

            webView.findNext(false);
        }
    };

    /**
     * Intents are handled only by the controller; this does nothing before createContentView.
     */
    protected void handleIntent(Intent intent) {
        if (null != controller) {
            controller.handleIntent(intent);
        }
    }

    /**
     * Makes the container transparent with color 0, then themes the tab panel and the control bar
     * when they exist.
     */
    @Override public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        containerLayout.setBackgroundColor(0);
        if (null != tabPanel) {
            tabPanel.applyTheme(colors);
        }
        if (null != controlBar) {
            controlBar.applyTheme(colors);
        }
    }

    /**
     * Plain load without a reload first.
     */
    protected void loadUrl(String message) {
        loadUrlReplacing(message, false);
    }

    /**
     * With replace set, the current browser view is reloaded first. The URL is then loaded with
     * history recorded and not bookmarkable. Open panels close even when there is no tab panel.
     */
    protected void loadUrlReplacing(String message, boolean replace) {
        if (replace && getCurrentBrowserView() != null) {
            getCurrentBrowserView().reload();
        }
        if (tabPanel != null) {
            tabPanel.loadUrlWithOptions(message, true, false);
        }
        resetState();
        dismissMenus();
    }

    /**
     * Passes both flags through to the panel. Panels are reset even when there is no tab panel.
     */
    protected void loadUrlInTab(String message, boolean recordHistory, boolean bookMarkable) {
        if (tabPanel != null) {
            tabPanel.loadUrlWithOptions(message, recordHistory, bookMarkable);
        }

        resetState();
        dismissMenus();
    }

    /**
     * Returns early when the control bar is temporarily hidden, when there is no activity, on a
     * non-animated call while the action bar is already shown, or when there is no controller.
     * Showing calls toggleActionBar and hiding calls hideActionBar; the controller receives the
     * hide flag for the control bar.
     */
    protected void setBarsHidden(boolean hide, boolean animationEnabled) {
        // skip
        if (controlBar.isTmpHidden()) {
            return;
        }

        FrameActivity activity = getPageActivity();
        if (null == activity) {
            return;
        }

        if (!animationEnabled && activity.isActionBarShown()) {
            return;
        }

        if (null == controller) {
            return;
        }

        // apply
        if (!hide) {
            activity.toggleActionBar(animationEnabled);
        } else {
            activity.hideActionBar();
        }

        // controller
        if (null != controller) {
            controller.setControlBarVisible(hide);
        }
    }

    /**
     * The tab panel gets the key first while it is visible. Back then walks a chain where each
     * step consumes the key: hide the keyboard, hide the nav list, close the home panel, close the
     * tool panel, restore portrait, go back in the tab, then a two-press exit. Example: a press at
     * 10000 shows the toast and stores 10000; one at 11500 is within 2000, so setLastClosed(true)
     * is stored and the activity finishes.
     */
    @Override public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (ViewUtils.isVisible(tabPanel) && tabPanel.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!editMode) {
                if (!ViewUtils.isVisible(popupMenu)) {
                    // nav
                    if (navBar.canGoBack()) {
                        navBar.hideKeyboard();
                        return true;
                    }
                    if (null != controller && controller.isNavListShowing()) {
                        controller.hideNavList();
                        return true;
                    }

                    // home
                    if (null != controller && controller.isHomePanelShowing()) {
                        resetState();
                        return true;
                    }

                    if (null != controller && controller.isToolPanelShowing()) {
                        dismissMenus();
                        return true;
                    }

                    if (null != controller && controller.isLandscape()) {
                        controller.restorePortrait();
                        return true;
                    }

                    // web
                    if (goBackInTab()) {
                        return true;
                    }
                    if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                        ToastUtils.showToastRes(R.string.ak);
                        lastBackPressTime = System.currentTimeMillis();
                        return true;
                    }
                    AppSettings.setLastClosed(true);
                    getSafeActivity().finish();
                    return true;
                } else if (!editMode) {
                    getCurrentBrowser().refreshTabs();
                    return true;
                }
            }
            // Reached only in edit mode.
            showConfirmDialog();
            return true;
        }
        return false;
    }

    /**
     * Opens without reloading the current view first.
     */
    public void openUrl(String message) {
        openUrlInTab(message, false);
    }

    /**
     * With a panel, it reloads the current view first when newTab is set, opens the URL and
     * reports an event. Without a panel, it only remembers the URL and the flag for
     * onContentReady, and a later call before then overwrites an earlier one.
     */
    public void openUrlInTab(String message, boolean newTab) {
        if (tabPanel != null) {
            if (newTab && getCurrentBrowserView() != null) {
                getCurrentBrowserView().reload();
            }

            tabPanel.openUrl(message);
            ToastUtils.logDebug("1");
            EventReporter.reportEvent(getSafeActivity(), ResourceUtil.getString2(R.string.oi));
        } else {
            ToastUtils.logDebug("2");
            pendingUrl = message;
            pendingNewTab = newTab;
        }
    }

    /**
     * Runs onResume again, retints with the current browser view's tint, hides the action bar's
     * back button and title, and recomputes the shadow.
     */
    @Override public void onPageShown() {
        super.onPageShown();
        onResume();
        if (getCurrentBrowserView() != null) {
            applyTheme(getCurrentBrowserView().getTintColor());
        }
        getPageActivity().getActionBarView().setGoBackBtnHidden(true);
        getPageActivity().getActionBarView().setTitleHide(true);
        refreshMenuState();
    }

    /**
     * Same action bar setup as onPageShown, without resuming or retinting.
     */
    @Override public void onPageRestored() {
        super.onPageRestored();
        getPageActivity().getActionBarView().setGoBackBtnHidden(true);
        getPageActivity().getActionBarView().setTitleHide(true);
        refreshMenuState();
    }

    /**
     * Leaves find mode first, then returns whether the panel consumed back. Without a panel it
     * returns false, so onKeyEvent falls through to the exit toast.
     */
    protected boolean goBackInTab() {
        // find
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }

        // back
        if (tabPanel == null) {
            return false;
        } else {
            return tabPanel.handleBack();
        }
    }

    /**
     * Leaves find mode and asks the panel to go back. The control bar's home button uses this
     * while a browser is shown.
     */
    protected void resolveTitle() {
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }
        if (tabPanel != null) {
            tabPanel.goBack();
        }
    }

    protected void goForward() {
        if (navBar.isFindMode()) {
            navBar.exitFindMode();
        }
        if (tabPanel != null) {
            tabPanel.goForward();
        }
    }

    /**
     * dismissMenus clears exitPending, so the flag is set only after that call; reversing the
     * order would lose it. The home panel opens only if it is not already showing.
     */
    public void    prepareExit() {
        dismissMenus();
        if (null != controller && !controller.isHomePanelShowing()) {
            controller.showHomePanel();
        }
        exitPending = true;
    }

    /**
     * Paired with dismissMenus: this one closes the home panel and the other closes the tool
     * panel, and both clear exitPending.
     */
    public void resetState() {
        if (null != controller && controller.isHomePanelShowing()) {
            controller.hideHomePanel();
        }
        exitPending = false;
    }

    /**
     * A ViewStub can be inflated only once, so the overlay is inflated on the first call and kept
     * in overlayView; later calls do nothing. All three buttons get the same white and gray colors
     * and share toolbarClickListener.
     */
    protected void showOverlay() {
        if (null == overlayView) {
            overlayView = ((ViewStub) rootView.findViewById(R.id.l)).inflate();

            VividImageView clearView = (VividImageView) overlayView.findViewById(R.id.hk);
            clearView.setColors(Color.WHITE, Color.rgb(150, 150, 150));
            VividImageView closeView = (VividImageView) overlayView.findViewById(R.id.hj);
            closeView.setColors(Color.WHITE, Color.rgb(150, 150, 150));

            VividImageView reloadView = (VividImageView) overlayView.findViewById(R.id.hl);
            reloadView.setColors(Color.WHITE, Color.rgb(150, 150, 150));

            clearView.setOnClickListener(toolbarClickListener);
            closeView.setOnClickListener(toolbarClickListener);
            reloadView.setOnClickListener(toolbarClickListener);
        }
    }

    /**
     * Requires a shown browser and otherwise only shows a toast. It hides the keyboard when
     * needed, closes panels, shows the edit title and menu, and stops the web view.
     */
    public void enterEditMode() {
        if (!tabPanel.isBrowserShown()) {
            ToastUtils.showToastRes(R.string.o);
            return;
        }
        editMode = true;
        if (navBar.canGoBack()) {
            navBar.hideKeyboard();
        }
        resetState();
        dismissMenus();
        navBar.setTitleMode(true);
        navBar.setTitle(getString(R.string.hg));
        showEditMenu();
        tabPanel.stopWebView();
    }

    public void closeAllTabs() {
        tabPanel.recycleWebView();
    }

    /**
     * Closes the tool panel and clears exitPending; it leaves the home panel alone.
     */
    public void dismissMenus() {
        if (null != controller && controller.isToolPanelShowing()) {
            controller.hideToolPanel();
        }
        exitPending = false;
    }

    /**
     * Scanned text that is a URL loads directly. Otherwise a URL extracted from the text is
     * loaded, and when none is found the raw text goes to the controller's URL dialog.
     */
    public void startQrScan() {
        com.google.zxing.client.android.CaptureFragment qrFragment = new com.google.zxing.client.android.CaptureFragment();
        qrFragment.setResultCallback(new com.google.zxing.client.android.CaptureFragment.ResultCallback() {
            @Override public void onResult(String text) {
                if (UrlUtils.isUrl(text)) {
                    loadUrl(text);
                } else {
                    String url = UrlUtils.extractUrl(text);
                    if (null != url) {
                        loadUrl(url);
                    } else {
                        controller.showUrlDialog(text);
                    }
                }
            }
        });
        pushPage(qrFragment);
    }

    /**
     * Dispatches by request code. 258 answers the file chooser callback with the platform's parsed
     * result. 257 passes the returned URI, or null unless the result is OK with data, and then
     * clears the callback. 2432 loads the data string extra as a URL on an OK result.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 258) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult
                        (resultCode, data));
            }
        } else if (requestCode == 257) {
            if (uploadCallback == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (null != uploadCallback) {
                uploadCallback.onReceiveValue(result);
            }
            uploadCallback = null;
        } else if (requestCode == 2432) {
            if (resultCode == Activity.RESULT_OK) {
                String url = data.getStringExtra("data");
                loadUrl(url);
            }
        }
    }

    /**
     * The same view goes to both bars, and each reacts to its own buttons.
     */
    public void onButtonClick(View view) {
        controlBar.onButtonClick(view);
        navBar.onButtonClick(view);
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onPause() {
        super.onPause();
    }

    /**
     * On every resume it registers the keyboard and gesture listeners, resumes the browser and
     * marks it foreground, refreshes the nav bar's URL state and reapplies the current theme.
     * onPageShown also calls this.
     */
    @Override public void onResume() {
        super.onResume();
        keyboardListener.register();
        navGestureListener.register();
        if (null != controller) {
            controller.applyTint();
        }
        if (null != tabPanel) {
            tabPanel.resumeBrowser();
            tabPanel.notifyForeground();
        }
        if (null != navBar) {
            navBar.refreshUrlState();
        }

        applyTheme(ThemeManager.getColors());
        LogUtil.logInfo(logTag, "onResume");
    }

    /**
     * Marks the panel as background; onResume marks it foreground again.
     */
    @Override public void onStop() {
        super.onStop();
        LogUtil.logInfo(logTag, "onStop");
        if (null != tabPanel) {
            tabPanel.notifyBackground();
        }
    }

    @Override protected String getPageName() {
        return "HomeFragment";
    }

    /**
     * Builds the controller before looking up views and sets its progress to 0. The nav bar is not
     * created here but in onContentReady.
     */
    @Override public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.k, container, false);

        controller = new BrowserMenuController(this);

        containerLayout = (RelativeLayout) rootView.findViewById(R.id.di);

        tabPanel = (WebTabPanel) rootView.findViewById(R.id.j);

        controlBar = (ControlBar) rootView.findViewById(R.id.i);

        controller.setProgress(0);

        return rootView;
    }

    /**
     * The nav bar is created and added to the action bar only once, guarded by the null check.
     * Then the listeners are attached, webListener is added to the current browser view's state
     * controller, the nav buttons are computed, the controller is tinted and given the activity's
     * intent, and the keyboard and gesture events are registered.
     */
    @Override public void onContentReady() {
        controller.setProgress(0);
        EventBus.getInstance().register("ACTION_ONLINE_CONFIG_CHANGE",
                                        onlineConfigListener);
        Activity activity = getSafeActivity();
        if (navBar == null && activity != null) {
            navBar = new NvBar(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                                                                                               .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addActionBarItem(navBarTag, navBar, layoutParams);
        }
        navBar.setListener(navBarListener);
        controlBar.setListener(controlBarListener);
        tabPanel.setListener(tabPanelListener);
        tabPanel.getWebBrowser().getBrowserView().stateController.addListener(webListener);
        updateNavButtons();
        if (null != controller) {
            controller.setTintColor(ThemeManager.getColors().secondaryColor);
        }
        if (null != controller) {
            controller.handleIntent(getSafeActivity().getIntent());
        }

        EventBus.getInstance().register("EVENT_KEYBOARD_HIDE_SHOW", keyboardListener);
        EventBus.getInstance().register("EVENT_NAV_GESTURE_CONFIGURATION_CHANGED", navGestureListener);

        // The pending URL is opened last, after every listener above is attached.
        if (tabPanel != null && pendingUrl != null) {
            openUrlInTab(pendingUrl, pendingNewTab);
            pendingUrl = null;
        }
    }

    /**
     * Undoes onContentReady: webListener is removed while the browser view still exists, then the
     * panel is destroyed, the controller is detached and the three event listeners are
     * unregistered.
     */
    public void release() {
        tabPanel.getWebBrowser().getBrowserView().stateController.removeListener(webListener);
        tabPanel.destroy();
        controller.detach();
        keyboardListener.unregister();
        navGestureListener.unregister();
        onlineConfigListener.unregister();
    }

    /**
     * Listens to the current browser view's state controller. Close shows history, a URL change
     * plays the control bar animation, resource updates refresh the video button, and titles are
     * passed to the controller's QR decoder.
     */
    private WebViewListener webListener = new WebViewListener() {
        @Override public void onClose() {
            super.onClose();
            controller.showHistory();
        }

        @Override public void onUrlChanged(String url) {
            super.onUrlChanged(url);
            controlBar.playAnimation(url);
        }

        @Override public void onResourcesUpdated(Map<String, Record> videoMap) {
            super.onResourcesUpdated(videoMap);
            if (null != controller) {
                controller.updateVideoButton();
            }
        }

        @Override public void onTitleChanged(String title) {
            super.onTitleChanged(title);
            controller.decodeQrCode(title);
        }
    };

    public WebTabPanel getTabPanel() {
        return tabPanel;
    }

    /**
     * Each accessor in this chain steps one level down, from panel to WebBrowser to BrowserView to
     * RefreshWebView to ProgressWebView, and returns null as soon as a level is missing.
     */
    public WebBrowser getCurrentBrowser() {
        WebTabPanel tabPanel = getTabPanel();
        return tabPanel == null ? null : tabPanel.getWebBrowser();
    }

    public BrowserView getCurrentBrowserView() {
        WebBrowser browser = getCurrentBrowser();
        return browser == null ? null : browser.getBrowserView();
    }

    public RefreshWebView getCurrentWebView() {
        BrowserView browserView = getCurrentBrowserView();
        return null == browserView ? null : browserView.getWebView();
    }

    public ProgressWebView getNativeWebView() {
        RefreshWebView webView = getCurrentWebView();
        return null == webView ? null : webView.getWebView();
    }

    /**
     * Picks the activity shadow from the first matching case: tab switcher shown means on, tool
     * panel or nav list showing means off, no browser shown means on, an activity that is not
     * single page means on, and otherwise off. Example: a shown browser with no panels in a
     * single-page activity turns the shadow off.
     */
    public void refreshMenuState() {
        FrameActivity activity = getPageActivity();
        if (null == activity) {
            return;
        }

        // tabs
        if (null != tabPanel && tabPanel.isTabSwitcherShown()) {
            activity.setShadowVisible(true);
            return;
        }

        // menu
        if (null != controller && controller.isToolPanelShowing()) {
            activity.setShadowVisible(false);
            return;
        }

        // nav
        if (null != controller && controller.isNavListShowing()) {
            activity.setShadowVisible(false);
            return;
        }

        // web
        if (hasNoTab()) {
            activity.setShadowVisible(true);
            return;
        }

        if (!activity.isSinglePage()) {
            activity.setShadowVisible(true);
            return;
        }

        activity.setShadowVisible(false);
    }
}
