/*
 * Hosts a stack of page fragments inside one activity and keeps its own pageStack in step with the
 * FragmentManager back stack. Pages arrive through pushPage, either directly or from an "openpage"
 * intent, which adds them through PageSwitcher and applies their title, right button and theme
 * color. They leave through popPage or a completed back swipe. A back-stack listener then pops
 * pageStack, restores the newly visible page and delivers the leaving page's result. Page
 * animation callbacks raise and lower animCounter, and popPage refuses to run while it is above
 * zero or while a swipe is in progress.
 */
package com.pelmebex.frame;

import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.statusbar.compat.StatusBarCompat;
import com.app.mango.Resources2;
import com.pelmebex.base.BaseActivity;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.z28j.mango.switchfragment.BackSwipeLayout;
import com.z28j.mango.switchfragment.PageSwitcher;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.FlymeUtil;
import com.z28j.mango.util.StatusBarUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IOToast.IOToastPanel;
import com.z28j.mango.view.IOToast.ToastMessage;

import java.util.EmptyStackException;
import java.util.Stack;

public abstract class FrameActivity extends BaseActivity implements ActionBarView.ActionBarListener,
        PageFragment.PageStackListener, PageFragment.TitleListener {
    private static final String TAG = "e";
    protected ActionBarView actionBar;
    protected View actionBarShadow;
    private BackSwipeLayout backSwipeLayout;
    /**
     * Entry count last seen by the back-stack listener; a later count below it marks a pop.
     */
    private int backStackCount = 0;
    /**
     * Mirrors the pages on screen, with the root page at index 0 and the visible page on top; it
     * is set to null in onDestroy.
     */
    private Stack<PageFragment> pageStack = new Stack<PageFragment>();
    private FragmentManager fragmentManager;
    private PageSwitcher pageSwitcher;
    private IOToastPanel toastPanel;
    /**
     * Number of page enter/exit animations currently running; it is shared with backSwipeLayout
     * and checked by popPage.
     */
    private AnimCounter animCounter = new AnimCounter();
    /**
     * Last configuration passed to onConfigurationChanged; null until the first change.
     */
    public Configuration configuration;
    /**
     * Together with navBarLight, selects which light background applyThemeStyle puts behind light
     * theme colors.
     */
    public boolean statusBarLight = false;
    public boolean navBarLight = false;

    protected RelativeLayout rootLayout;

    public abstract PageFragment createRootPage(LayoutInflater mInflater, ViewGroup fragmentContaner, Bundle savedInstanceState);

    protected void applyRightButton(ActionItem actionItem) {
        actionBar.setRighButton(actionItem);
    }

    /**
     * Only the "com.z28j.mango.intent.action.openpage" action is handled, and only when PageRouter
     * yields a route. The route's page class is built through its no-argument constructor, and the
     * "KEY_BUNDLE" extra becomes its saved args. If instantiation fails, the error is printed and
     * no page is pushed.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.equals("com.z28j.mango.intent.action.openpage")) {
            return;
        }
        PageRoute route = PageRouter.parse(intent);
        if (route == null) {
            return;
        }
        try {
            PageFragment page = (PageFragment) route.getPageClass().newInstance();
            Bundle args = intent.getBundleExtra("KEY_BUNDLE");
            page.setSavedArgs(args);
            pushPage(page);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are attached before the page is added, so its animation callbacks reach
     * animCounter. The page is pushed before updateActionBar, so hasMultiplePages already counts
     * it and the go-back button shows. The page's theme color then becomes the current color and
     * is applied.
     */
    public void pushPage(PageFragment page) {
        page.setTitleListener(this);
        page.setStackListener(this);
        setTitle(page.getTitle2());
        pageSwitcher.addPage(page);
        pageStack.push(page);
        page.updateActionBar();
        ThemeManager.getColors().setCurrentColor(page.getThemeColor());
        applyThemeStyle(ThemeManager.getColors(), true);
        setShadowVisible(true);
    }

    /**
     * Re-applies ThemeManager's current colors on each "EVENT_THEME_SWITCH" event; it is
     * registered at the end of onCreate and unregistered in onDestroy.
     */
    private EventListener themeListener = new EventListener() {
        @Override
        public void onEvent(String action, Object data) {
            applyTheme(ThemeManager.getColors());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState keeps the framework from restoring old
        // fragments. With onSaveInstanceState saving nothing, the activity always starts again
        // from a fresh root page.
        super.onCreate(null);
        Window window = getWindow();
        window.setBackgroundDrawableResource(Resources2.Color2.black);
        setContentView(Resources2.Layout.activity_switch_actionbar);
        rootLayout = (RelativeLayout)findViewById(Resources2.Id.activity_root_view);
        actionBarShadow = findViewById(Resources2.Id.action_bar_shadow);
        toastPanel = (IOToastPanel)findViewById(Resources2.Id.io_toast_panel);
        toastPanel.setListener(toastListener);
        actionBar = (ActionBarView)findViewById(Resources2.Id.switch_action_bar);
        actionBar.setActionBarListener(this);
        fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // 如果back stack变小了，说明执行的是pop 操作

                if (fragmentManager.getBackStackEntryCount() < backStackCount) {
                    // On a pop, the page being removed is dropped from pageStack, and the page now
                    // on top gets its title, onPageRestored and right button back. Only after that
                    // does the removed page dispatch its result, so the listener sees the restored
                    // page. Exceptions are swallowed so backStackCount below is still updated.
                    try {
                        actionBar.showProgress(false);
                        // 从栈中移除当前页
                        PageFragment current = pageStack.pop();
                        if (!pageStack.empty()) {
                            // 将新出现的页面显示
                            PageFragment visiblePage = pageStack.peek();
                            setTitle(visiblePage.getTitle2());
                            visiblePage.onPageRestored();
                            actionBar.setRighButton(visiblePage.getRightButton());
                        }
                        if (current != null) {
                            current.dispatchResult();
                        }
                    } catch (Throwable t) {
                    }
                }

                // Recorded on every change, pushes included, so the next comparison uses the
                // latest count. For example, a push takes it from 1 to 2 and is only recorded; a
                // pop back to 1 is then seen as 1 < 2.
                backStackCount = fragmentManager.getBackStackEntryCount();
            }
        });

        final LayoutInflater mInflater = LayoutInflater.from(this);

        backSwipeLayout = (BackSwipeLayout)findViewById(Resources2.Id.fragment_containner);
        backSwipeLayout.setAnimCount(animCounter);
        pageSwitcher = new PageSwitcher(fragmentManager, backSwipeLayout);
        //创建第一个页面
        PageFragment rootFragment = createRootPage(mInflater, backSwipeLayout, null);
        rootFragment.setTitleListener(this);
        setTitle(rootFragment.getTitle2());
        pageStack.push(rootFragment);

        if(rootFragment != null){
            pageSwitcher.setRootPage(rootFragment);
        }

        rootFragment.setTitleListener(this);

        pageSwitcher.setSwipeListener(new BackSwipeLayout.SwipeListener() {
            @Override
            public void onSwipeStart() {
                // Warns the top page, then refreshes title visibility on the page beneath it
                // (index size-2), which the swipe reveals. The size check skips this when only the
                // root is left.
                try {
                    PageFragment current = pageStack.peek();
                    if (current != null) {
                        current.onSwipeBackStart();
                        if (pageStack.size() >= 2) {
                            PageFragment prevPage = pageStack.get(pageStack.size() - 2);
                            prevPage.refreshTitleVisibility();
                        }
                    }
                } catch (EmptyStackException e) {
                }
            };

            @Override
            public void onSwipeEnd(boolean completed) {
                // A completed swipe tells the top page it is leaving and shows the page beneath
                // with its right button. pageStack is not popped here; the entry is removed only
                // by the back-stack listener when the FragmentManager count drops.
                if (completed) {
                    // 激活之前的页面
                    try {
                        PageFragment leavePage = pageStack.peek();
                        leavePage.onPageLeave();
                        if (pageStack.size() >= 2) {
                            PageFragment current = pageStack.get(pageStack.size() - 2);
                            if (current != null) {
                                current.onPageShown();
                                actionBar.setRighButton(current.getRightButton());
                            }
                        }
                    } catch (EmptyStackException e) {
                    }
                }
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                try {
                    PageFragment current = pageStack.peek();
                    if (current != null) {
                        current.onUserVisible(visible);
                    }
                } catch (EmptyStackException e) {
                }
            };
        });

        if (FlymeUtil.isFlyme()) {
            StatusBarUtils.initStatusBar(getWindow(), false);
        }

        // Runs after the root page is in place, so a page opened by the launch intent stacks on
        // top of the root.
        handleIntent(getIntent());

        applyStatusBarPadding();

        EventBus.getInstance().register("EVENT_THEME_SWITCH", themeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // The persistable variant also hands null saved state to the superclass.
        super.onCreate(null, persistentState);
    }

    @Override
    protected void onDestroy() {
        themeListener.unregister();
        pageStack.clear();
        pageStack = null;
        super.onDestroy();
    }

    /**
     * The top page gets the first chance to consume any key. If it declines, BACK with more than
     * one page pops a single page. Otherwise the key falls through to the default handling, so
     * BACK on the root page is left to the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;
        PageFragment page = null;
        try {
            if (pageStack != null && !pageStack.empty()) {
                page = pageStack.peek();
                if (page != null) {
                    isProcessed = page.onKeyEvent(keyCode, event);
                    if (isProcessed) {
                        return true;
                    }
                }
            }
        } catch (EmptyStackException e) {
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && getPageStack().size() > 1) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Results go only to the page currently on top of pageStack;
     * PageFragment.startActivityForResult starts activities through this activity so that they
     * land here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (pageStack != null && !pageStack.empty()) {
                PageFragment current = pageStack.peek();
                if (current != null) {
                    current.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (EmptyStackException e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configuration = newConfig;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    public void applyStatusBarPadding() {
        View header = getWindow().getDecorView();
        ThemeManager.applyStyle(header);
    }

    /**
     * True only when the root page is the sole entry.
     */
    public boolean isSinglePage() {
        return pageStack.size() == 1;
    }

    public void onButtonClick(View v) {
        int viewId = v.getId();
    }

    /**
     * Ignored while a back swipe is running. The top page may veto through interceptBack;
     * otherwise exactly one page is popped.
     */
    @Override
    public void onBackClicked() {

        if (backSwipeLayout.isSwiping()) {
            return;
        }

        try {
            if (pageStack != null && !pageStack.empty()) {
                PageFragment page = pageStack.peek();
                if (page != null) {
                    if (page.interceptBack()) {// 拦截返回事件
                        return;
                    }
                }
            }
        } catch (EmptyStackException e) {
        }
        goBack();
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }

    /**
     * Delegates to actionBar.showProgress with the given flag.
     */
    public void setGoBackVisible(boolean visible) {
        actionBar.showProgress(visible);
    }

    public void goBack() {
        popPage(false);
    }


    /**
     * true hides the action bar; false shows it through toggleActionBar, passing asyn as true.
     */
    public void handleHomeClick(boolean hasTitle) {
        if (hasTitle) {
            hideActionBar();
        } else {
            toggleActionBar(true);
        }

    }

    public boolean hasMultiplePages() {
        return pageStack.size() > 1;
    }

    public boolean toggleActionBar(boolean asyn) {
        return actionBar.show(true, asyn);
    }

    public ActionBarView getActionBarView() {
        return actionBar;
    }

    public void setShadowVisible(boolean visible) {
        if (visible) {
            ViewUtils.show(actionBarShadow);
        } else {
            ViewUtils.hide(actionBarShadow);
        }
    }

    public Stack<PageFragment> getPageStack() {
        return pageStack;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        actionBar.titleView.setText(titleId);
    }

    /**
     * Null titles are ignored, so a page whose title was never set leaves the current title in
     * place.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (title != null) {
            super.setTitle(title);
            actionBar.titleView.setText(title);
        }
    }

    @Override
    public void setTitleColor(int color) {
    }

    /**
     * Each enter or exit start adds one and each matching end subtracts one. Updates are
     * synchronized on the counter object, which is also shared with backSwipeLayout.
     */
    @Override
    public void onEnterStart() {
        synchronized (animCounter) {
            animCounter.count++;
        }
    }

    @Override
    public void onEnterEnd() {
        synchronized (animCounter) {
            animCounter.count--;
        }
    }

    @Override
    public void onExitStart() {
        synchronized (animCounter) {
            animCounter.count++;
        }
    }

    @Override
    public void onExitEnd() {
        synchronized (animCounter) {
            animCounter.count--;
        }
    }

    /**
     * Color last applied to the window; 0 means none yet. resetTheme sets it back to 0 to force
     * the next apply.
     */
    private int lastStatusColor = 0;

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        applyThemeStyle(colors, false);
    }

    /**
     * Window and background work runs only when the color differs from lastStatusColor. The action
     * bar is re-themed on every call. If a light flag is set and the color is light, the root gets
     * a light drawable matching the flags, or 0xffeeeeee when both are set; otherwise it gets the
     * color itself. For example, 0xFFF0F0F0 with only statusBarLight set uses
     * bg_white_color_for_status_bar.
     */
    public void applyThemeStyle(ThemeColors colors, boolean force) {
        int color = colors.currentColor;
        if (rootLayout != null && lastStatusColor != color) {
            try {
                if ((statusBarLight || navBarLight) && isLightColor(color)) {
                    if (statusBarLight && !navBarLight) {
                        rootLayout.setBackgroundResource(Resources2.Drawable2.bg_white_color_for_status_bar);
                    } else if (navBarLight && !statusBarLight) {
                        rootLayout.setBackgroundResource(Resources2.Drawable2.bg_white_color_for_nv);
                    } else {
                        rootLayout.setBackgroundColor(0xffeeeeee);
                    }
                } else {
                    rootLayout.setBackgroundColor(color);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Color.rgb rebuilds the color fully opaque, so any alpha in the theme color
                    // is dropped from the recents entry.
                    setTaskDescription(new ActivityManager.TaskDescription(
                            getString(Resources2.Strings.app_name), null, Color.rgb(Color.red(color), Color.green(color), Color.blue(color))));
                }

                // Window flags depend on API level: M and later draw system bar backgrounds,
                // Lollipop up to M and KitKat use a translucent status bar. From KitKat on, dark
                // status-bar icons follow colors.isLight.
                Window window = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(color);
                    } else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    }
                    StatusBarCompat.setDarkMode(window, colors.isLight);
                    window.setStatusBarColor(0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    StatusBarCompat.setDarkMode(window, colors.isLight);
                }
                if (FlymeUtil.isFlyme()) {
                    StatusBarUtils.updateStatusBar(getWindow(), true);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Light themes get a fainter action-bar shadow (0.2) than dark ones (0.6).
                    actionBarShadow.setAlpha(colors.isLight ? 0.2f : 0.6f);
                } else {
                    actionBarShadow.setAlpha(colors.isLight ? 0.2f : 0.6f);
                }
            } catch (Throwable t) {
                // 异常处理
            }
            // Recorded even when a step above threw, so that color is not retried until it changes
            // or resetTheme runs.
            lastStatusColor = color;
        }
        if (actionBar != null) {
            actionBar.applyTheme(colors);
        }
    }

    public void showToast(ToastMessage msg) {
        toastPanel.show(msg);
    }

    public void animateActionBar(boolean show, long delay) {
        actionBar.showProgressDelayed(show, delay);
    }

    public void resetTheme() {
        lastStatusColor = 0;
        applyThemeStyle(ThemeManager.getColors(), false);
    }

    public boolean isActionBarShown() {
        return actionBar.isAnimating();
    }

    public boolean hideActionBar() {
        return actionBar.hide(true);
    }

    public int getActionBarHeight() {
        return actionBar.getHeight();
    }

    /**
     * Refuses to run during a swipe or while any page animation is counted. With an empty back
     * stack (root only), it finishes the activity unless popToRoot is set. Each iteration tells
     * the top page it is leaving and the page beneath that it is shown, then pops one entry. For
     * example, with two entries on the back stack, popToRoot false removes one and true loops
     * until none remain.
     */
    public void popPage(boolean popToRoot) {
        // 在滑动返回过程中，不执行popPage
        if (backSwipeLayout.isSwiping()) {
            return;
        }

        if (animCounter.count > 0) {
            return;
        }

        ViewUtils.hideSoftKeyboard();

        actionBar.showProgress(false);

        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0 && !popToRoot) {
            finish();
            return;
        }

        while (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                PageFragment current = pageStack.peek();
                current.onPageLeave();
                if (pageStack.size() >= 2) {
                    // 触发页面显示
                    PageFragment pre = pageStack.get(pageStack.size() - 2);
                    if (pre != null) {
                        pre.onPageShown();
                    }
                }
            } catch (EmptyStackException e) {
            }
            fragmentManager.popBackStackImmediate();
            if (!popToRoot) {// 如果不是弹出到根页面，就只弹出一页，上面已经弹出一页了
                break;
            }
        }
    }

    /**
     * Light means every channel is at least 238; 0xFFEEEEEE qualifies, while 0xFFEDFFFF fails on
     * red.
     */
    private boolean isLightColor(int color) {
        return (Color.red(color) >= 238
                && Color.green(color) >= 238
                && Color.blue(color) >= 238);
    }

    /**
     * Shows and hides the toast panel with animation as the panel requests.
     */
    private IOToastPanel.ToastListener toastListener = new IOToastPanel.ToastListener() {

        @Override
        public boolean onShow() {
            ViewUtils.setShownAnimated(toastPanel, true);
            return true;
        }

        @Override
        public boolean onHide() {
            ViewUtils.setGoneAnimated(toastPanel, true);
            return false;
        }

    };
}
