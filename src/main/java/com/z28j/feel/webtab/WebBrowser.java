/*
 * Hosts a home screen and a web browser in one FrameLayout, showing one or the other: a ViewPager
 * whose first page is a grid of web apps (and, when enabled, a second page of categories), with a
 * BrowserView added on top and hidden until a URL is loaded. Construction inflates the layout,
 * builds the grid and pager, sizes the grid columns, registers three EventBus listeners and then
 * runs init(), which creates the BrowserView and the HomeWebAppController and loads a configured
 * notice. Loading a URL hides the grid and shows the browser; showHome reverses that. BrowserView
 * events go through browserViewListener to the single BrowserListener given to setListener, and
 * several paths call that listener without a null check, so setListener must come before them.
 * onDestroy unregisters the listeners and destroys the BrowserView.
 */
package com.z28j.feel.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.z28j.db.dao.WebApp;
import com.z28j.dynamicgrid.DynamicGridView;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.z28j.feel.appgrid.AppCategoryView;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.web.WebViewListener;
import com.z28j.gson.model.NoticeInfo;
import com.z28j.helper.BlackListChecker;
import com.z28j.helper.ChannelChecker;
import com.z28j.magsite.core.MagsiteManager;
import com.z28j.mango.view.vividview.VividImageView;
import com.z28j.mango.view.item.LogoDialog;
import com.z28j.mango.view.item.PairedButtonItem;
import com.z28j.mango.view.item.TextItem;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.ActionBarView;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.pelmebex.config.util.StringUtil;
import com.app.setting.AppSettings;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * a web browser view contains tabs manager and browser view
 *
 */
public class WebBrowser extends FrameLayout {
	private static final String TAG = "WebBrowser";
    /**
     * Ten dp converted to pixels once, when the class loads; it is the horizontal gap between
     * cells, and doubled it is the vertical gap and the grid padding, and it enters the column
     * arithmetic in updateGridLayout.
     */
    private static final int spacing = DensityUtils.dpToPx(10);
    /**
     * Built in code rather than inflated; it is always page 0 of the pager.
     */
    protected DynamicGridView gridView;
    /**
     * Created lazily the first time pager page 1 is instantiated, then kept and reused when that
     * page is recreated.
     */
    protected AppCategoryView homePanel;
    protected VividImageView noticeCloseView;
    /**
     * Created in init(), which runs after the first updateGridLayout(0), so that first layout pass
     * skips moveItem.
     */
    protected HomeWebAppController tabManager;

    protected ViewPager viewPager;
    protected View noticeBar;
    protected TextView noticeText;
    protected BrowserView browserView;
    
    private HomeActivity activity;
    /**
     * Whether the notice bar ended up visible after loadNotice; setNoticeBarHideTmp uses it to
     * decide how to hide and whether to restore the bar.
     */
    private boolean noticeVisible = false;
    private boolean fullScreenMode = true;
    /**
     * Once set, showNotice returns at once, so one instance shows at most one notice dialog.
     */
    private boolean noticeShown;
    
    /**
     * Replaced by the count computed in the constructor's updateGridLayout(0).
     */
    private int columnCount = 3;
    private int cellWidth = 0;
    
    /**
     * Read live by the pager adapter's getCount, so it only takes effect after toggleDualPage
     * calls notifyDataSetChanged.
     */
    public boolean dualPageEnabled = false;

    private BrowserListener listener;
    
    private EventListener configChangedListener = new EventListener() {
    	
        @Override
        public void onEvent(String eventName, Object info) {
            // Zero makes updateGridLayout recompute the column count from the cell width stored
            // for the current orientation.
            updateGridLayout(0);
        }
    };
    
    private EventListener screenModeListener = new EventListener() {
    	
        @Override
        public void onEvent(String eventName, Object info) {
            // Screen mode changes alter the bar and toolbar sizes, so the browser height is
            // recomputed.
            updateActionBarHeight();
        }
    };
    
    private EventListener themeListener = new EventListener() {
    	
        @Override
        public void onEvent(String eventName, Object info) {
        }
    };

    public WebBrowser(Context context) {
        super(context);
        initViews(context);
    }
    
    public WebBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public WebBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }
    
    // initialize views
    private void initViews(final Context context) {
    	
        // The context must be a HomeActivity; any other context makes this cast throw
        // ClassCastException.
        activity = (HomeActivity) context;
        // Attaching to this view puts the layout's children inside it, so the ids looked up below
        // are found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.b1, this, true);
        
        gridView = new DynamicGridView(context);
        gridView.setFadingEdgeLength(0);
        gridView.setOverScrollMode(OVER_SCROLL_NEVER);
        
        viewPager = (ViewPager) findViewById(R.id.k);
        viewPager.setFadingEdgeLength(0);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // Page 0 is always the grid; page 1, the category view, exists only while dualPageEnabled
        // is true.
        viewPager.setAdapter(new PagerAdapter() {
        	
            @Override
            public int getCount() {
                return !dualPageEnabled ? 1 : 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                // Each page's view is also its key object, so a view matches only itself.
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
            	
                if (position == 0) {
                    container.addView(gridView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return gridView;
                } else if (position == 1) {
                	
                    if (homePanel == null) {
                        homePanel = new AppCategoryView(context);
                        homePanel.listener = new AppCategoryView.CategoryListener() {
                        	
                            @Override
                            public void onUrlSelected(String url) {
                                // A blocked URL is dropped without loading anything.
                                if(MagsiteManager.getInstance().isBlocked(url)) {
                                    return;
                                }
                                // The current page is reloaded before loadUrl opens the selected
                                // URL.
                                if (browserView != null) {
                                	browserView.reload();
                                }
                                loadUrl(url);
                            }
                            
                            @Override
                            public void onFrameSelected(PageFragment fragment) {
                                
                            	if (listener != null) {
                                    listener.onMenuAction(fragment);
                                }
                            }
                        };
                    }
                    container.addView(homePanel, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    return homePanel;
                }
                // Not reached while getCount returns at most 2.
                return super.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object arg2) {
                super.destroyItem(container, position, arg2);
                if (position == 0) {
                    container.removeView(gridView);
                } else if (position == 1) {
                    container.removeView(homePanel);
                }
            }
        });
        // Zero asks for an automatic column count; tabManager is still null here, so the grid
        // items are not moved.
        updateGridLayout(0);
        noticeBar = findViewById(R.id.ct);
        noticeText = (TextView) findViewById(R.id.cw);
        noticeCloseView = (VividImageView) findViewById(R.id.cu);
        noticeCloseView.setColors(Color.rgb(186, 167, 146), Color.rgb(156, 137, 116));
        // Each of these three listeners is unregistered in onDestroy.
        EventBus.getInstance().register("EVENT_CONFIGURATION_CHANGED", configChangedListener);
        EventBus.getInstance().register("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", screenModeListener);
        EventBus.getInstance().register("EVENT_THEME_SWITCH", themeListener);
        // Runs last because loadNotice inside it uses the notice views found above.
        init();
    }
    
    // update grid layout
    private void updateGridLayout(int columnNum) {
    	
        // Twenty dp of padding on every side, plus 42 dp more at the bottom.
        gridView.setPadding(spacing * 2,
                spacing * 2,
                spacing * 2,
                spacing * 2 + DensityUtils.dpToPx(42));

        final float width = getResources().getDisplayMetrics().widthPixels;
        final float height = getResources().getDisplayMetrics().heightPixels;
        // n cells with n-1 gaps fill W when n*(cell+spacing) = W+spacing, hence the added spacing.
        // At 1080 px wide and density 3: spacing 30, padding 60 per side, so screen = 1080-120+30
        // = 990.
        float screen = width - gridView.getPaddingLeft() - gridView.getPaddingRight() + spacing;
        if (columnNum == 0) {
        	
            // Portrait and landscape each keep their own stored cell width, chosen by comparing
            // width and height. A stored 100 dp is 300 px, so 990/(300+30) gives 3 columns.
            final int cellWidth = DensityUtils.dpToPx(
            		((width < height) ? AppSettings.homeGridCellWidthModel : AppSettings.homeGridCellWidthHorModel).getValue());
            columnNum = (int) (screen / (cellWidth + spacing));
            
        } else {
        	
            // An explicit column count is refused, leaving the grid unchanged, when its cells
            // would be narrower than 50 dp: 990/6-30 = 135 px, 45 dp at density 3, so six columns
            // are rejected.
            final int tmp = (int) (screen / columnNum - spacing);
            final int tmp2 = DensityUtils.dpToPx(50);
            
            if (tmp < tmp2) {
                return;
            }
        }

        columnCount = columnNum;
        // A screen narrower than one cell still gets one column.
        if (columnCount < 1) {
            columnCount = 1;
        }
        
        // The width is recomputed from the final count and saved in dp for this orientation, so
        // the next automatic pass gives the same count; three columns over 990 px give 300 px,
        // stored as 100 dp.
        cellWidth = (int) (screen / columnCount - spacing);
        // remember the cell width in dp for the current orientation
        int cellWidthDp = (int) DensityUtils.pxToDp(cellWidth);
        ((width < height) ? AppSettings.homeGridCellWidthModel : AppSettings.homeGridCellWidthHorModel).setValue(cellWidthDp);
        gridView.setNumColumns(columnCount);
        gridView.setSelector(R.color.b0);
        gridView.setClipToPadding(false);
        gridView.setVerticalSpacing(spacing * 2);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalScrollBarEnabled(false);
            
        // Existing items are repositioned for the new column count and cell width.
        if (tabManager != null) {
        	tabManager.moveItem(getmColumnNum(), getCellWidth());
        }
    }
    
    // tool dual page
    private void toggleDualPage() {
    	
        // Brings the field in line with the setting and notifies the adapter only on a real
        // change; if the setting is on and the field is off, the field becomes true and page 1
        // appears.
        boolean enableDual = AppSettings.isDoubleTabScroll();
        
        if (enableDual) {
            if (!dualPageEnabled) {
                dualPageEnabled = true;
            } else {
            	return;
            }
            
        } else if (dualPageEnabled) {
        	
            dualPageEnabled = false;
            
        } else {
        	return;
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }
    
    // initialize
    public void init() {
    	
        fullScreenMode = AppSettings.isImmersiveBrowsing();
        
        // browser view
        browserView = new BrowserView(activity);
        
        // Width -1 is MATCH_PARENT; the fixed 640 dp height lasts until updateActionBarHeight sets
        // one from this view's own height. Added after the inflated children, it draws above them.
        addView(browserView, -1, DensityUtils.dpToPx(640));
        
        browserView.setVisibility(View.GONE);
        browserView.setActivity(activity);
        // The controller receives this view and reports edit mode changes through tabListener.
        tabManager = new HomeWebAppController(this);
        tabManager.setListener(tabListener);
        tabManager.setupGrid();
        // Also called from onStartTab, so the notice is re-checked each time the tab starts.
        loadNotice();
    }
    
    // change columns
    public void changeColumns(int columnsDiff) {
    	
        // The change is relative: with 3 columns, -1 asks for 2; a result below 1 is ignored, and
        // updateGridLayout may still refuse one whose cells are too narrow.
        final int newColumns = columnCount + columnsDiff;
        if (newColumns < 1) {
            return;
        }
        updateGridLayout(newColumns);
    }
    
    // set current tab
    public void setCurrentTab(long entryID) {
		browserView.switchToTab(entryID);
	}
    
    // on app open
    protected void onAppOpened(WebApp webApp) {
        if (listener != null) {
            listener.onAppLaunch(webApp);
        }
    }
    
    // show notice
    public void showNotice(final NoticeInfo notice, final String type) {
    	
        if (noticeShown) {
        	return;
        }
        
        // The show_type is "click", "popup" or "first_popup", depending on the caller in
        // loadNotice.
        StatsUtils.newEvent("home_notice_show").put("m_id", "" + notice.notice_id).put("show_type", type).send();
        
        // The dialog is built on the activity held by AppState, not the one cast in initViews.
        final LogoDialog dialog = new LogoDialog(AppState.getActivity());
        
        dialog.setLogo(notice.logoImgUrl);
        dialog.addItem(new TextItem(notice.content));
        dialog.addItem(new PairedButtonItem(notice.cancel_text, new OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatsUtils.newEvent("home_notice_cancel").put("m_id", "" + notice.notice_id).send();
            }
            
        }, notice.confirm_text, new OnClickListener() {
        	
            @Override
            public void onClick(View v) {
                // Confirming a notice that has a URL loads it here and pops the activity's top
                // page; without a URL, confirming only dismisses the dialog.
                if (!TextUtils.isEmpty(notice.confirm_url)) {
                    loadUrl(notice.confirm_url);
                    final FrameActivity frameActivity = activity;
                    if (frameActivity != null) {
                    	frameActivity.popPage(true);
                    }
                }
                dialog.dismiss();
                StatsUtils.newEvent("home_notice_ok").put("m_id", "" + notice.notice_id).send();
            }
            
        }));
        dialog.show();
        // Set after show, so a dismissed dialog is never shown again by this instance.
        noticeShown = true;
    }
    
    // callbacks from the browser and the home grid
    public interface BrowserListener {
    	
        /**
         * Implemented by the host; WebBrowser calls these from its own navigation methods and from
         * browserViewListener, which pairs each BrowserView event with one of them by its own
         * mapping rather than by name.
         */
        void onAppLaunch(WebApp webApp);
        
        void onTitleChanged(String title);
        
        void onPageFinished(String title);
        
        void onPageStarted(String url, Bitmap icon, String title);
        
        void onFileChooser(ValueCallback<Uri[]> uriCallback, WebChromeClient.FileChooserParams chooserParams);
        
        void onColumnsChanged(int columns);
        
        void onTabClosed();
        
        void onUrlLoading(String url);
        
        void onIconChanged(String icon);
        
        void onBarVisibility(boolean visibility);
        
        void onPageState(String url, boolean canGoBack, boolean isLoading);

        void onTouch(MotionEvent event);
        
        void onTabsChanged();
        
        void onThumbnail(Bitmap bitmap);
        
        void onPageTitle(String url, String title);
        
        void onHomeShown();
        
        void onProgress(int value);
        
        void onMenuAction(PageFragment pageFragment);
        
        void onTabEvent(int policy, String event, String data);
        
        void onFullscreen(boolean fullscreen);
        
        void onPageLoad(String url, String title);
        
        void onUrlChanged(String url);

        /**
         * These two heights are read by updateActionBarHeight to size the browser.
         */
        int getToolbarHeight();

        int getActionBarHeight();
    }
    
    // set theme 
    public void applyTheme(ThemeColors theme) {
    	
        // The notice bar uses a fixed color for night and day mode; only the view background comes
        // from the theme.
        if (ThemeManager.isNightMode()) {
            if (noticeBar != null) {
            	noticeBar.setBackgroundColor(Color.rgb(31, 32, 37));
            }
        } else {
            if (noticeBar != null) {
            	noticeBar.setBackgroundColor(Color.parseColor("#FCFAF2"));
            }
        }
        setBackgroundColor(theme.backgroundColor);
    }
    
    public void loadUrl(String url) {
        loadUrlWithOptions(url, true, false);
    }
    
    // load url with options
    public void loadUrlWithOptions(String url, boolean makeCurrent, boolean slide) {
    	
        LogUtil.logInfo(TAG, "loadUrl f=" + makeCurrent);
        
        // After onDestroy clears the activity, every load is ignored.
        if (activity == null) {
            return;
        }
        
        // A URL the activity's registry forbids is dropped silently.
        if (activity.getRegistry().isForbidden(url)) {
            return;
        }
        
        if (!TextUtils.isEmpty(url) && !url.equals("page://home")) {
        	
            // slide is passed on to updateVisibility; the grid is hidden so only the browser
            // shows.
            browserView.updateVisibility(View.VISIBLE, slide);
            browserView.setScrollEnabled(false);
            gridView.setVisibility(View.GONE);
            
            // With makeCurrent false, the browser is shown with whatever it already holds, and no
            // load starts; loadUrl always passes true.
            if (makeCurrent) {
                browserView.loadUrl(url);
            }
            
            if (listener != null) {
            	
                listener.onProgress(browserView.getTintColor());
                listener.onHomeShown();
                listener.onPageTitle(url, browserView.getTitle());
            }
            
        } else {
            showHome();
        }
    }
    
    // set bar hidden
    public void setBarHidden(boolean hide) {
        // The flag goes to setAdBlockEnabled, then the browser height is recomputed.
        browserView.setAdBlockEnabled(hide);
        updateActionBarHeight();
    }
    
    // restore tab
    public void restoreTab(long entryID) {
        browserView.switchTab(entryID);
    }
    
    // is browser showing
    public boolean isBrowserShowing() {
    	return ViewUtils.isVisible(browserView);
    }
    
    // pause browser
    public void pauseBrowser() {
        browserView.reloadWithoutCache();
    }
    
    // go back
    public boolean goBack() {
    	
        // Returns false while the home grid is showing, leaving the back key to the caller.
        if (!isBrowserShowing() || browserView == null) {
            return false;
        }
        
        // Goes back in history when possible, otherwise returns to home; both cases consume the
        // back key.
        if (browserView.canGoBack()) {
        	
            browserView.goBack();
            if (listener != null) {
                listener.onHomeShown();
            }
            return true;
            
        } else {
        	showHome();
        	return true;
        }
    }
    
    // dispatchTouchEvent
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	
        // While disabled, every touch is consumed here and never reaches the children.
        if (!isEnabled()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    // show home page
    public void showHome() {
    	
        // Order: the grid is shown, the browser hidden and its loading stopped, then the listener
        // gets the home title and the theme's base color as progress.
        if (listener != null) {
            listener.onHomeShown();
        }
        gridView.setVisibility(View.VISIBLE);
        browserView.setVisibility(View.GONE);
        if (browserView.getWebView() != null) {
            browserView.getWebView().stopLoading();
        }
        if (listener != null) {
            listener.onPageTitle("page://home", null);
        }
        browserView.setScrollEnabled(true);
        if (listener != null) {
            listener.onHomeShown();
        }
        if (homePanel != null) {
        	homePanel.refresh();
        }
        if (listener != null) {
            listener.onProgress(ThemeManager.getColors().baseColor);
        }
    }
    
    // resume last page
    public boolean resumeLastPage() {
    	
        // True when it moved forward or showed a page kept from before; false when there was
        // nothing to resume.
        boolean result = true;
        if (isBrowserShowing()) {
        	
            if (browserView.canGoForward()) {
            	browserView.goForward();
            } else {
            	result = false;
            }
            
        } else if (!TextUtils.isEmpty(browserView.getUrl())) {
        	
            // The browser is shown again with its kept URL; stopLoading stops any load in
            // progress, and no reload is started.
            browserView.setVisibility(View.VISIBLE);
            browserView.setScrollEnabled(false);
            browserView.stopLoading();
            gridView.setVisibility(View.GONE);
            
            // This path uses listener without a null check, so setListener must have been called.
            listener.onProgress(browserView.getTintColor());
            listener.onPageTitle(browserView.getUrl(), browserView.getTitle());
            listener.onFullscreen(browserView.isAdBlockActive());
            
        } else {
            result = false;
        }
        
        // Called on every path, whatever the result.
        listener.onHomeShown();
        return result;
    }
    
    // can go forward
    public boolean canGoForward() {
		return browserView.canGoForward();
	}

    // get browser view
	public BrowserView getBrowserView() {
		return browserView;
	}
	
	// get cell width
	public int getCellWidth() {
		return cellWidth;
	}
    
	// get tint color
	public int getTintColor() {
		return browserView.getTintColor();
	}
	
	// get title
	public String getTitle() {
		return browserView.getTitle();
	}
	
	// get url
	public String getUrl() {
		return browserView.getUrl();
	}
	
	// get mColumnNum
	public int getmColumnNum() {
		// The current column count, passed with getCellWidth to tabManager.moveItem.
		return columnCount;
	}
	
	// resume browser
	public void resumeBrowser() {
        // Only stops loading in the current WebView, if one exists.
        if (browserView.getWebView() != null) {
            browserView.getWebView().stopLoading();
        }
    }
	// on start
	public void onStartTab() {
        // Reloads the app list, re-checks the notice (a dialog still shows at most once per
        // instance) and syncs the pager's page count with the setting.
        tabManager.loadWebApps();
        loadNotice();
        toggleDualPage();
    }
    
	// on suspend
    public void onSuspend() {
        tabManager.reloadIfNeeded();
        if (homePanel != null) {
        	homePanel.refresh();
        }
        toggleDualPage();
    }
    
    // on destroy
    public void onDestroy() {
    	
        // The BrowserView listener is removed before the view is destroyed; clearing activity
        // makes later loadUrlWithOptions calls return early.
        browserView.stateController.removeListener(browserViewListener);
        configChangedListener.unregister();
        screenModeListener.unregister();
        themeListener.unregister();
        activity = null;
        tabManager.unregisterConfigListener();
        browserView.destroy();
    }
    
    // load notice info
    public void loadNotice() {
    	
        if (ChannelChecker.isFuliChannel()) {
        	return;
        }
        if (BlackListChecker.isBlockedDevice(getContext(), true)) {
            return;
        }
        
        NoticeInfo notice = null;
        // The notice is JSON held in config; a parse failure is swallowed and leaves no notice to
        // show.
        final String noticeData = ConfigUtil.getString("root/week_update/notice");
        if (!TextUtils.isEmpty(noticeData)) {
            try {
                notice = JsonUtil.fromJson(noticeData, NoticeInfo.class);
            } catch (Throwable e) { }
        }
        
        if (notice == null) {
        	return;
        }
        
        // client_ver is a regular expression that must match the whole version name: "2\\..*"
        // matches "2.1.0" but not "12.0".
        if (!TextUtils.isEmpty(notice.client_ver)) {
            final String version = AppUtils.getVersionName(getContext());
            if (!version.matches(notice.client_ver)) {
                return;
            }
        }
        
        // Without times the window is open-ended; a time that fails to parse is treated as
        // missing.
        long startTime = 0;
        long endTime = Long.MAX_VALUE;
        // Parsed in the device's default time zone, since no zone is set on the format.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (!TextUtils.isEmpty(notice.start_time)) {
            try {
                final Date date = format.parse(notice.start_time);
                startTime = date.getTime();
            } catch (ParseException e) {
            }
        }
        
        if (!TextUtils.isEmpty(notice.end_time)) {
            try {
                final Date date = format.parse(notice.end_time);
                endTime = date.getTime();
            } catch (ParseException e) {
            }
        }
        final long now = System.currentTimeMillis();
        // Both bounds are inclusive; the notice is hidden only before the start or after the end.
        if (now < startTime) {
            return;
        }

        if (now > endTime) {
            return;
        }
        
        // A notice that names a package is hidden once that package is installed.
        if (!StringUtil.isBlank(notice.androidPkg) && 
        		AppUtils.isInstalled(notice.androidPkg)) {
            return;
        }
        
        if (notice.doNotShowWhenFirstOpen && AppState.isFirstOpen()) {
            return;
        }
        
        // The bar text is "title : content", with a fixed fallback title when the title is empty.
        if (notice.topbar) {
        	
            noticeBar.setVisibility(View.VISIBLE);
            String message = "";
            if (!TextUtils.isEmpty(notice.title)) {
                message += notice.title;
            } else {
                message += "通知";
            }
            message += " : ";
            if (!TextUtils.isEmpty(notice.content)) {
                message += notice.content;
            }
            noticeText.setText(message);
            noticeText.requestFocus();
            
            final NoticeInfo clickedNotice = notice;
            // Tapping the bar text opens the notice dialog with show_type "click".
            noticeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNotice(clickedNotice, "click");
                }
            });
            
        } else {
            noticeBar.setVisibility(View.GONE);
        }
        
        if (notice.popup) {
        	
        	// The "IsFirstPopup"+id preference lets each notice id pop up once per install; it is
        	// cleared even if showNotice returned early because a dialog was already shown.
        	if (notice.popup_once) {
        		
        		final String preferKey = "IsFirstPopup" + notice.notice_id;
        		if (Prefs.getBoolean(preferKey, true)) {
        			showNotice(notice, "first_popup");
        			Prefs.putBoolean(preferKey, false);
        		}
        	} else {
        		showNotice(notice, "popup");
        	}
        }
        
        // Once the close button is tapped, the "CloseBar"+id preference keeps this notice's bar
        // hidden on every later load.
        if (notice.canBarClose) {
        	
            noticeCloseView.setVisibility(View.VISIBLE);
            final String closeKey = "CloseBar" + notice.notice_id;
            
            if (Prefs.getBoolean(closeKey, false)) {
                noticeBar.setVisibility(View.GONE);
            } else {
                noticeCloseView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	
                        Prefs.putBoolean(closeKey, true);
                        noticeBar.setVisibility(View.GONE);
                        noticeVisible = false;
                    }
                });
            }
        } else {
            // INVISIBLE hides the button but keeps its space in the bar.
            noticeCloseView.setVisibility(View.INVISIBLE);
        }
        // Records the bar's final state after all the branches above.
        noticeVisible = ViewUtils.isVisible(noticeBar);
    }
    
    // refresh tab
    public void refreshTabs() {
		// Leaves the tab manager's edit mode.
		tabManager.exitEditMode();
	}
    
    // show page
    public void showPage() {
        // Enables ad mark mode, then recomputes the browser height.
        browserView.enableAdMarkMode();
        updateActionBarHeight();
    }
    
    // hide page
    public void hidePage() {
        browserView.removeAdMarks();
    }
    
    // onKeyDown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// Keys are handled only while this view is visible; the browser gives them to a full-screen
    	// video first (which hides it) and takes the rest only while it is visible itself.
    	if (getVisibility() != View.VISIBLE) {
    		return false;
    	}
        return browserView.onKeyDown(keyCode, event);
    }
    
    // on layout
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // The browser height comes from this view's height, so it is recomputed only when the
        // bounds changed.
        if (!changed) {
            return;
        }
        updateActionBarHeight();
    }
    
    // touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
        // A disabled view consumes touches without handling them.
        if (!isEnabled()) {
            return true;
        }
        return super.onTouchEvent(event);
    }
   
    // is opened page
    public boolean isOpenedPage() {
        return browserView.isAdMarkShowing();
    }
    
    // pause webview
    public void pauseWebView() {
    	
    	if (browserView != null) {
    		browserView.pauseTabs();
    	}
    }
    
    // resume webview
    public void resumeWebView() {
    	if (browserView != null) {
    		browserView.resumeTabs();
    	}
    }
    
    // is page idle
    public boolean isPageIdle() {
    	
    	if (browserView == null)
    		return false;
    	// Reports whether the browser says a video is playing; false when there is no browser
    	// view.
    	return browserView.isVideoPlaying();
    }
    
    // set listener
    public void setListener(BrowserListener listener) {
    	
        // Besides storing the listener, each call registers browserViewListener and opens a new
        // tab.
        this.listener = listener;
        browserView.stateController.addListener(browserViewListener);
        browserView.newTab();
    }
    
    // set showing hide tmp notice bar
    public void setNoticeBarHideTmp(boolean hideTmp) {
        
    	if (noticeText == null) {
        	return;
        }
    	
    	View v = null;
    	int visibility = View.VISIBLE;
    	
    	// Hiding uses INVISIBLE when the notice was visible, keeping its space for a later
    	// restore, and GONE otherwise.
    	if (hideTmp) {
    		
    		if (noticeVisible) {
    			v = noticeBar;
    			visibility = View.INVISIBLE;
    		} else {
    			v = noticeBar;
    			visibility = View.GONE;
    		}
    	} else {
        	// Restoring only makes the bar VISIBLE if it was visible after loadNotice; with
        	// noticeVisible false the bar stays hidden.
        	if (!noticeVisible) {
            	return;
            } else {
            	v = noticeBar;
            }
        }
        v.setVisibility(visibility);
    }
    
    // BrowserView listener
    WebViewListener browserViewListener = new WebViewListener() {
    	
        // Each override forwards its event to one BrowserListener method and does nothing without
        // a listener; progress, for example, goes to onColumnsChanged.
        @Override
        public void onProgress(int progress) {
        	if (listener != null) {
        		listener.onColumnsChanged(progress);
        	}
        }
        
        @Override
        public void onCustomEvent(String pageState) {
        	super.onCustomEvent(pageState);
        	if (listener != null) {
        		listener.onIconChanged(pageState);
        	}
        }
        
        @Override
        public void onReceivedError(int errorCode, String description, String failingUrl) {
        	
            if (listener != null) {
                listener.onTabEvent(errorCode, description, failingUrl);
            } 
        }

        @Override
        public void onFavicon(Bitmap icon) {
        	
            if (listener != null) {
                listener.onThumbnail(icon);
            }
        }

        @Override
        public void onReceivedTitle(String title) {
        	
            if (listener != null) {
                listener.onUrlChanged(title);
            }
        }

        @Override
        public void onTouch(MotionEvent event) {
            if (listener != null) {
                listener.onTouch(event);
            }
        }

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        	
            if (listener != null) {
                listener.onFileChooser(filePathCallback, fileChooserParams);
            }
        }
        
        @Override
        public void onScroll(int value) {
        	
            // Scroll values reach the listener as progress only while the browser is showing.
            if (isBrowserShowing()) {
                if (listener != null) {
                    listener.onProgress(value);
                }
            }
        }

        @Override
        public void onPageStarted(String url, Bitmap favicon, String title) {
        	
            if (listener != null) {
                listener.onPageStarted(url, favicon, title);
            }
        }
        
        @Override
        public void onPageFinished(String url, String title) {
        	
            if (listener != null) {
                listener.onPageLoad(url, title);
            }
        }
        
        @Override
        public void onHistoryUpdated(String url, boolean canGoBack, boolean canGoForward) {
        	
            if (listener != null) {
                listener.onPageState(url, canGoBack, canGoForward);
            }
        }

        @Override
        public void onTitleReceived(String url) {
            if (listener != null) {
                listener.onUrlLoading(url);
            }
        }

        @Override
        public void onDownloadRequested(String url, String mimetype) {
        	
            if (listener != null) {
                listener.onPageTitle(url, mimetype);
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        	super.onLoadingChanged(isLoading);
        	if (listener != null) {
        		listener.onBarVisibility(isLoading);
        	}
        }

		@Override
		public void onExternalLink(String url) {
			super.onExternalLink(url);
			if (listener != null) {
				listener.onPageFinished(url);
			}
		}

		@Override
		public void onMessage(String message) {
			super.onMessage(message);
			
			if (listener != null) {
				listener.onTitleChanged(message);
			}
		}
		
		@Override
		public void onScrollChanged(int scrollY) {
			super.onScrollChanged(scrollY);
			
			// A scroll position of 0 makes the grid invisible; any other position makes it
			// visible.
			if (scrollY == 0) {
				gridView.setVisibility(View.INVISIBLE);
			} else {
				gridView.setVisibility(View.VISIBLE);
			}
		}
    };
    
    // tab listener
    private HomeWebAppController.EditModeListener tabListener = new HomeWebAppController.EditModeListener() {

        // edit mode entered
		@Override
		public void onEditModeEntered() {
			// Neither edit mode callback checks for null, so the listener must be set before edit
			// mode changes.
			listener.onTabClosed();
		}

		// exit edit mode
		@Override
		public void onEditModeExited() {
			listener.onTabsChanged();
		}
    };
    
    // tab showing ?
    public boolean isTabActive() {
    	if (browserView == null) {
    		return false ;
    	}
    	return browserView.hasWebViewContent();
    }
    
    // tab switcher showing
    public boolean isTabSwitcherShown() {
    	if (tabManager == null) {
    		return false;
    	}
    	// The tab switcher counts as shown while the controller is in edit mode.
    	return tabManager.isEditMode();
    }
    
    // update action bar height ?
    public void updateActionBarHeight() {
    	
        // Three bands of action bar height: at or above barHeight, between collapsedHeight and
        // barHeight (no change), and at or below collapsedHeight.
        final int fullScreenMode = AppSettings.getFullScreenModeIndex();
        int newHeight = 0;
        
        if (listener != null) {
        	
        	final int actionBarHeight = listener.getActionBarHeight();
        	LogUtil.logInfo(TAG, "actionBarHeight = " + actionBarHeight);
            boolean updateLayout = false;
            
            // Fully expanded bar: with no toolbar the browser takes this view's height; modes 0
            // and 1 add one barHeight; mode 2 subtracts the toolbar, so height 1800 with a 120 px
            // toolbar gives 1680.
            if (actionBarHeight >= ActionBarView.barHeight) {
            	
            	int toolHeight = listener.getToolbarHeight();
                if (toolHeight == 0) {
                	
                	newHeight = getHeight();
                } else {
                    if (fullScreenMode == 0 || fullScreenMode == 1) {
                        newHeight = getHeight() + ActionBarView.barHeight;
                    } else if (fullScreenMode == 2) {
                        newHeight = getHeight() - toolHeight;
                    }
                }
                updateLayout = true;
            } else if (actionBarHeight > ActionBarView.collapsedHeight) {
            	
            } else {
            	
            	// Collapsed bar: this view's height, minus the toolbar only in mode 2 with a
            	// toolbar.
            	int toolHeight = listener.getToolbarHeight();
                if (toolHeight == 0 || fullScreenMode == 0 || fullScreenMode == 1) {
                    newHeight = getHeight();
                } else if (fullScreenMode == 2) {
                    newHeight = getHeight() - toolHeight;
                }
                updateLayout = true;
            }

            // Layout params are written and a layout requested only when the height actually
            // changes, avoiding extra layout passes.
            if (updateLayout && browserView.getLayoutParams().height != newHeight) {
                browserView.getLayoutParams().height = newHeight;
                browserView.requestLayout();
            }
        }
    }

    public void clearBrowser() {
        // Only pauses the current WebView; nothing is cleared or destroyed here.
        if (browserView != null && browserView.getWebView() != null) {
            browserView.getWebView().pauseWebView();
        }
    }
}
