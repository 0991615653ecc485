/*
 * Shows browser tabs as a horizontally scrolling strip of cards, each 70% of the container's width
 * and height, with one card kept centred as the current tab. Stored tabs are loaded through
 * ensureLoaded or loadTabs and placed between two edge spacers; restoreSelection then picks the
 * stored current tab and makes the strip opaque again. Touch handling snaps to the nearest card on
 * release and lets an upward drag on the centred card dismiss it. Selections, additions and
 * removals are reported to the TabEventListener, which must be set before tabs are used. setView
 * captures a page screenshot into the current card and saves it to a file in the background,
 * updating the stored tab.
 */
package com.z28j.feel.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.LogUtil;
import com.pelmebex.lifecycle.RequestManager;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The only child is tabLayout. The tabs list holds the cards in on-screen order without the
 * spacers, so a card's index in it equals the page number used by the snapping code.
 */
public class WebTabContainer extends HorizontalScrollView {
    private static final String TAG = "WebTabContainer";
    /**
     * Card treated as selected; null until setCurrentTab runs, and animateSelection and
     * getCurrentTabId assume it is set.
     */
    private WebTabCardView currentTab;

    private LinearLayout tabLayout;
    /**
     * Spacer of width edgePadding kept as the last child of tabLayout so the final card can scroll
     * to the centre; addTab removes and re-adds it around each new card.
     */
    private View trailingSpacer;

    private List<WebTabCardView> tabs = new ArrayList<WebTabCardView>();

    /**
     * Width of the spacers at both ends; together with one card margin it equals half the space
     * left beside a centred card. Set in loadTabs.
     */
    private int edgePadding = 0;
    /**
     * Left and right margin of each card, 8dp converted by screen density in loadTabs; zero before
     * that runs.
     */
    private int tabMargin = 0;

    /**
     * Groups the background screenshot saves so cancelScreenshot can cancel them together.
     */
    private RequestManager screenshotTask = new RequestManager();

    public interface TabEventListener {
        public void onTabSelected(long tabId);

        public void onTabUpdated(long tabId, String title, String url);

        public void onTabAdded(long tabId, boolean canSave, boolean anim);

        public void onTabRemoved(long tabId);
    }

    private TabEventListener listener;


    public WebTabContainer(Context context) {
        super(context);
        setUp(context);
    }

    public WebTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public WebTabContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUp(context);
    }

    /**
     * Returns the scroll offset that centres a card: its x minus half the width left beside a 70%
     * card. With width 1000 and 16px margins the gap is 150 and card i sits at x = 134 + 16 +
     * 732·i, so scrollX = 732·i.
     */
    private int computeTabScrollX(View view) {
        int tabWidth = (int) (getWidth() * 0.7);
        int dzdx = (getWidth() - tabWidth) / 2;
        return (int) view.getX() - dzdx;
    }

    /**
     * Hides scrollbars and fading edges, creates the single horizontal child that holds spacers
     * and cards, and applies the current theme colours.
     */
    private void setUp(Context context) {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setFadingEdgeLength(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        // Stretches the child to at least the container width when its content is narrower.
        setFillViewport(true);

        tabLayout = new LinearLayout(context);
        addView(tabLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER_VERTICAL);

        applyTheme(ThemeManager.getColors());
    }

    /**
     * Fades the view out over 100ms and then marks it INVISIBLE, so it stays hidden after the
     * animation ends instead of snapping back to full opacity.
     */
    private void fadeOut(final View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(alphaAnimation);
    }

    private void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Guards the one-time load of stored tabs.
     */
    private boolean initialLoadPending = true;

    /**
     * Loads all stored tabs on the first call only; later calls do nothing.
     */
    public void ensureLoaded() {
        if (initialLoadPending) {
            initialLoadPending = false;
            loadTabs(WebTabManager.getInstance().getAllTabs());
        }
    }

    public interface OnSelectionAnimatedListener {
        public void onFinished();
    }

    /**
     * Zooms the current card to fill the container while its neighbours fade out. The container is
     * disabled first, which makes dispatchTouchEvent swallow touches during the animation.
     * currentTab must be non-null.
     */
    public void animateSelection(final OnSelectionAnimatedListener listener) {
        setEnabled(false);

        final WebTabCardView view = currentTab;
        view.hideAnimated();
        // 1.4285715 is 1/0.7, so a card 70% of the width grows to the full width, scaled around
        // its own centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.4285715f, 1, 1.4285715f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the zoom the caller is notified, then the same up to four neighbours
                // hidden by fadeOut below are made visible again.
                listener.onFinished();

                int dd = 1;
                int index = tabs.indexOf(currentTab);
                if (index-dd >= 0) {//show
                    show(tabs.get(index-dd));
                }
                if (index+dd < tabs.size()) {//show
                    show(tabs.get(index+dd));
                }
                if (index-(dd+1) >= 0) {//show
                    show(tabs.get(index-(dd+1)));
                }
                if (index+(dd+1) < tabs.size()) {//show
                    show(tabs.get(index+(dd+1)));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scaleAnimation);

        // Fades out cards one and two positions either side of the current one, skipping positions
        // past either end; the 100ms fade ends well inside the 300ms zoom.
        int dd = 1;
        int index = tabs.indexOf(currentTab);
        if (index-dd >= 0) {
            fadeOut(tabs.get(index-dd));
        }
        if (index+dd < tabs.size()) {
            fadeOut(tabs.get(index+dd));
        }
        if (index-(dd+1) >= 0) {
            fadeOut(tabs.get(index-(dd+1)));
        }
        if (index+(dd+1) < tabs.size()) {
            fadeOut(tabs.get(index+(dd+1)));
        }
    }

    /**
     * Removes a card and picks the next current tab. A card not in the list is ignored.
     */
    public void removeTab(final WebTabCardView view) {
        int index = tabs.indexOf(view);
        if (index >= 0 && index < tabs.size()) {
        } else {
            return;
        }
        // Only card: after its removal is reported, a fresh home tab is added so the strip keeps a
        // card.
        if (index + 1 >= tabs.size() && index - 1 < 0) {
            tabLayout.removeView(view);
            tabs.remove(index);
            listener.onTabRemoved(view.getWebTabId());

            addTab(null, true, false);
            return;
        } else if (index + 1 >= tabs.size()) {
            tabLayout.removeView(view);
            tabs.remove(index);

            selectTab(tabs.get(index - 1), false);
            listener.onTabRemoved(view.getWebTabId());
            return;
        } else {
            tabLayout.removeView(view);
            tabs.remove(index);

            setCurrentTab(tabs.get(index), false, false);
            listener.onTabRemoved(view.getWebTabId());
            return;
        }
    }

    /**
     * Throws a NullPointerException if no tab has been selected yet.
     */
    public long getCurrentTabId() {
        return currentTab.getWebTabId();
    }

    public void selectTab(WebTabCardView view, boolean animate) {
        setCurrentTab(view, true, animate);
    }

    /**
     * Makes view the current tab, refreshes its title and reports its title and URL. With
     * needScroll the card is centred; the target is computed now from the card's current x, and
     * with smooth the smoothScrollTo is posted to the message queue so it runs after the current
     * event is handled.
     */
    public void setCurrentTab(WebTabCardView view, boolean needScroll, boolean smooth) {
        currentTab = view;
        String title = currentTab.resolveTitle();
        currentTab.updateTitle();

        listener.onTabUpdated(view.getWebTabId(), title, view.getWebTab().getUrl());

        if (needScroll) {
            final int scrollX = computeTabScrollX(view);
            if (smooth) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(scrollX, 0);
                    }
                });
            } else {
                scrollTo(scrollX, 0);
            }
        }
    }

    /**
     * Re-themes each card and sets the background from the theme manager's current colours.
     */
    public void applyTheme(ThemeColors colors) {
        for (WebTabCardView view : tabs) {
            view.applyTheme();
        }
        setBackgroundColor(ThemeManager.getColors().secondaryShade);
    }

    /**
     * Creates a stored tab for url, with empty or null becoming the home page, appends its card
     * before the trailing spacer and reports it. Stored tabs are loaded first through ensureLoaded
     * so the new card lands after them. The card stays INVISIBLE unless anim is set; selectLastTab
     * is one way it is later shown.
     */
    public void addTab(String url, boolean hasScreenshot, boolean anim) {
        if (TextUtils.isEmpty(url)) {
            url = "page://home";
        }
        ensureLoaded();
        long tabId = WebTabManager.getInstance().insertTab(null, url, null, false, 0, null);
        WebTab tab = WebTabManager.getInstance().getTabById(tabId);

        final WebTabCardView card = new WebTabCardView(getContext(), tab);
        card.setVisibility(View.INVISIBLE);

        tabs.add(card);
        card.screenshotView.setImageResource(R.color.b4);

        // Removing the spacer before adding the card and re-adding it afterwards keeps the spacer
        // the last child.
        tabLayout.removeView(trailingSpacer);

        // Card size is 70% of the container's current width and height, so the container needs to
        // have been measured first.
        int cardWidth = (int) (getWidth() * 0.7);
        int cardHeight = (int) (getHeight() * 0.7);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
        layoutParams.leftMargin = tabMargin;
        layoutParams.rightMargin = tabMargin;
        tabLayout.addView(card, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(edgePadding, cardHeight);
        if (trailingSpacer == null) {
            trailingSpacer = new View(getContext());
        }
        tabLayout.addView(trailingSpacer, layoutParams);

        card.screenshotView.setBackgroundColor(Color.WHITE);

        // A new tab reuses the last home-page screenshot saved by setView, if there is one.
        if (hasScreenshot && homeScreenshotUrl != null) {
            ImageUtil.displayImage(homeScreenshotUrl, card.screenshotView);
        }

        // Tapping a card scrolls it smoothly to the centre, makes it current and reports the
        // selection.
        card.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedSmooth(card);

                listener.onTabSelected(card.getWebTabId());
            }
        });

        card.setListener(new WebTabCardView.CloseListener() {
            @Override
            public void onClose() {
                removeTab(card);
            }
        });


        if (anim) {
            card.setVisibility(View.VISIBLE);
        }

        listener.onTabAdded(tabId, hasScreenshot, anim);
    }

    /**
     * Replaces the strip's children with a leading spacer, one card per tab and a trailing spacer.
     * An empty list falls back to all stored tabs, and if that is also empty nothing changes. The
     * strip is made almost transparent here and returns to full opacity only in restoreSelection,
     * so that call should follow.
     */
    public void loadTabs(List<WebTab> tabModels) {
        if (tabModels.size() == 0) {
            tabModels = WebTabManager.getInstance().getAllTabs();
            if (tabModels == null || tabModels.size() == 0) {
                return;
            }
        }

        setAlpha(0.01f);
        tabLayout.removeAllViews();

        View topSpacer;
        LinearLayout.LayoutParams layoutParams;

        int cardWidth = (int) (getWidth() * 0.7);
        int cardHeight = (int) (getHeight() * 0.7);
        // Example: width 1000 and density 2 give cardWidth 700, tabMargin 16 and edgePadding (1000
        // − 700)/2 − 16 = 134; with its 16px left margin the first card starts at 150, which is
        // centred.
        tabMargin = (int) (8 * getResources().getDisplayMetrics().density);
        edgePadding = (getWidth() - cardWidth) / 2 - tabMargin;

        topSpacer = new View(getContext());
        layoutParams = new LinearLayout.LayoutParams(edgePadding, cardHeight);
        tabLayout.addView(topSpacer, layoutParams);

        for (final WebTab tab : tabModels) {
            final WebTabCardView card = new WebTabCardView(getContext(), tab);
            tabs.add(card);

            layoutParams = new LinearLayout.LayoutParams(cardWidth, cardHeight);
            layoutParams.leftMargin = tabMargin;
            layoutParams.rightMargin = tabMargin;
            tabLayout.addView(card, layoutParams);

            tab.getId().longValue();

            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSmooth(card);

                    listener.onTabSelected(card.getWebTabId());
                }
            });

            card.setListener(new WebTabCardView.CloseListener() {
                @Override
                public void onClose() {
                    removeTab(card);
                }
            });
        }

        trailingSpacer = new View(getContext());
        layoutParams = new LinearLayout.LayoutParams(edgePadding, cardHeight);
        tabLayout.addView(trailingSpacer, layoutParams);

    }

    /**
     * If no card is selected yet, selects the card whose id matches the stored current tab id,
     * then restores full opacity after loadTabs. If no card matches, currentTab stays null.
     */
    public void restoreSelection() {
        if (currentTab == null) {
            long nowTabId = WebTabManager.getInstance().getNowTabId();
            for (int idx = 0; idx < tabs.size(); idx++) {
                WebTabCardView card = tabs.get(idx);
                if (card.getWebTabId() == nowTabId) {
                    selectTab(card, false);
                    break;
                }
            }
        }
        setAlpha(1.0f);
    }

    /**
     * Selects the last card without animation, making it visible first since addTab leaves it
     * INVISIBLE when not animated. Throws if there are no cards.
     */
    public void selectLastTab() {
        WebTabCardView card = tabs.get(tabs.size() - 1);
        card.setVisibility(View.VISIBLE);
        selectTab(card, false);
    }

    /**
     * Cancels pending screenshot saves and drops the manager.
     */
    public void cancelScreenshot() {
        if (screenshotTask != null) {
            screenshotTask.cancelAll();
            screenshotTask = null;
        }
    }

    /**
     * Tracks pointer speed across events for the fling and snap decisions; created on the first
     * event.
     */
    private VelocityTracker vt;

    private boolean dragging = false;
    private int downX = -1;
    private int downY = -1;
    /**
     * Set on ACTION_DOWN when the touch falls inside the centred card's bounds; only then can an
     * upward drag start.
     */
    private boolean touchOnCurrentTab = false;
    /**
     * Left and top inset of the centred card, computed on the first down that has a current tab
     * and reused afterwards.
     */
    private int centerX = -1;
    private int centerY = -1;

    /**
     * Upward distance a finger must travel before a drag on the card starts.
     */
    private int dragSlop = DensityUtils.dpToPx(15.0f);
    /**
     * Movement past which a touch that has not become a drag clears its recorded down point.
     */
    private int swipeThreshold = DensityUtils.dpToPx(5.0f);
    /**
     * Negative because upward velocity is negative; a release moving upward faster than 200dp per
     * second dismisses the card.
     */
    private int flingVelocityThreshold = -DensityUtils.dpToPx(200.0f);
    /**
     * Card's y at drag start; the card follows the finger relative to it and returns to it.
     */
    private float dragStartY = 0;

    /**
     * Sees touches before the scroll view does. While disabled every event is consumed, which
     * blocks input during the zoom and dismiss animations. During a vertical drag events are
     * consumed too; otherwise they pass on to normal horizontal scrolling, and on release the
     * strip snaps to a card.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return true;
        }
        if (vt == null) {
            vt = VelocityTracker.obtain();
        }
        vt.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                if (!dragging && touchOnCurrentTab && currentTab != null) {
                    int diffY = (y - downY);
                    int diffX = Math.abs(x - downX);
                    // Avoids division by zero in the ratio below.
                    if (diffX == 0) {
                        diffX = 1;
                    }
                    int diffUY = Math.abs(diffY);

                    // Starts a drag once the finger has moved more than dragSlop upward and the
                    // motion is over 1.5 times as vertical as horizontal, e.g. 30px up and 10px
                    // across gives 3.0.
                    if (diffY < -dragSlop && (float) diffUY / diffX > 1.5) {
                        dragStartY = currentTab.getY();
                        dragging = true;
                        LogUtil.logInfo(TAG, "oriY:" + dragStartY);
                    } else if (diffY > swipeThreshold || diffX > swipeThreshold) {
                        downX = -1;
                        downY = -1;
                    }
                }
                if (dragging && currentTab != null) {
                    int diffY = (y - downY);
                    // Only upward offsets move the card; a finger below its start point pins the
                    // card at its original y.
                    if (diffY < 0) {
                        LogUtil.logInfo(TAG, "moveY:" + diffY);
                        currentTab.setY(dragStartY + diffY);
                    } else {
                        currentTab.setY(dragStartY);
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                // The card's inset is measured on the first down only, so a current card is needed
                // then.
                if (centerX < 0 && currentTab != null) {
                    centerX = (getWidth() - currentTab.getWidth()) / 2;
                    centerY = (getHeight() - currentTab.getHeight()) / 2;
                }
                if (downX > centerX && downX < getWidth() - centerX
                        && downY > centerY && downY < getHeight() - centerY) {
                    touchOnCurrentTab = true;
                } else {
                    touchOnCurrentTab = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (dragging && currentTab != null) {
                    LogUtil.logInfo(TAG, "upY:" + currentTab.getY());
                    setEnabled(false);
                    Animation animation = null;
                    vt.computeCurrentVelocity(1000);
                    float yV = vt.getYVelocity();
                    // A quick upward release slides the card off by its own height over 200ms and
                    // removes it when the animation ends.
                    if (yV < flingVelocityThreshold) {//向上fling
                        animation = new TranslateAnimation(0, 0, 0, -currentTab.getHeight());
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setDuration(200);
                        animation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                removeTab(currentTab);
                                setEnabled(true);
                            }
                        });
                    } else {
                        // Otherwise the card is put back at its start y at once, and an animation
                        // from the dragged offset to zero makes it appear to glide back.
                        animation = new TranslateAnimation(0, 0, currentTab.getY() - dragStartY, 0);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        animation.setDuration(300);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                setEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        currentTab.setY(dragStartY);
                    }
                    currentTab.startAnimation(animation);
                    dragging = false;
                    touchOnCurrentTab = false;
                    return true;
                }

                // Not a drag, so snap to a card. The page under the centre is (scrollX + width/2 −
                // edgePadding) divided by one card slot, card width plus both margins; in the
                // 1000px example with scrollX 732 that is (732 + 500 − 134)/732 = 1. A release
                // faster than 100px per second moves one card: rightward finger motion goes back,
                // leftward goes forward, clamped to the ends.
                vt.computeCurrentVelocity(1000);
                float xV = vt.getXVelocity();
                int page = (getScrollX() + getWidth() / 2 - edgePadding) / ((int) (getWidth() * 0.7) + tabMargin * 2);
                if (xV > 100) {//向右
                    if (--page < 0) {
                        page = 0;
                    }
                } else if (xV < -100) {//向左
                    if (++page > tabs.size() - 1) {
                        page = tabs.size() - 1;
                    }
                }
                if (page >= 0 && page < tabs.size()) {
                    setSelectedSmooth(tabs.get(page));
                }
                break;
        }
        if (dragging) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes every card starting from the end, so the remaining indices stay valid, and reports
     * each removal, then adds a fresh home tab so the strip still has a card. The spacers stay in
     * place.
     */
    public void clearTabs() {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            WebTabCardView card = tabs.get(i);
            tabLayout.removeView(card);
            tabs.remove(i);
            listener.onTabRemoved(card.getWebTabId());
        }
        addTab(null, true, false);
    }


    /**
     * Asks the current card to refresh its title and forwards the new title and URL, ignoring
     * callbacks for a tab that is no longer current by then.
     */
    public void observeCurrentTab() {
        if (currentTab == null) {
            return;
        }
        currentTab.refreshTitle(new WebTabCardView.TitleChangeListener() {
            @Override
            public void onTitleChanged(long tabId, String title) {
                if (currentTab != null && currentTab.getWebTabId() == tabId) {
                    if (listener != null) {
                        listener.onTabUpdated(tabId, title, currentTab.getWebTab().getUrl());
                    }
                }
            }
        });
    }

    public void setListener(TabEventListener listener) {
        this.listener = listener;
    }

    /**
     * Selects and smoothly centres a card; used by taps and by the snap on touch release.
     */
    public void setSelectedSmooth(WebTabCardView card) {
        selectTab(card, true);
    }

    private String homeScreenshotUrl;

    /**
     * Captures the given browser view into a bitmap, shows it on the current card at once, then
     * saves it as a JPEG in the background. The file name joins the tab id and the current time in
     * milliseconds, so each save gets a new file. A soft reference lets the bitmap be reclaimed;
     * if it is gone before the save runs, nothing is written.
     */
    public void setView(final WebBrowser webview) {
        final WebTabCardView card = currentTab;
        if (card == null) {
            return;
        }
        card.showAnimated();
        Bitmap bitmap = BitmapUtils.captureView(webview);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        card.screenshotView.setImageBitmap(bitmap);

        final SoftReference<Bitmap> screenshotRef = new SoftReference<Bitmap>(bitmap);
        final WebTab tab = card.getWebTab();
        final String path = StorageManager.webappDir + File.separator + tab.getId() + "_" + System.currentTimeMillis();

        TaskRunner.execute(screenshotTask, new Task() {
            @Override
            public Object doInBackground() {
                Bitmap bitmap = screenshotRef.get();
                if (bitmap == null) {
                    return null;
                }
                if (bitmap.isRecycled()) {
                    return null;
                }
                if (BitmapUtils.saveAsJpeg(bitmap, path)) {
                    String oldUrl = tab.getScreenshoturl();
                    tab.setScreenshoturl("file://" + path);
                    WebTabManager.getInstance().updateTab(tab);

                    // A tab with no URL or the home URL also updates the shared home screenshot.
                    if (tab.getUrl() == null || tab.getUrl().equals("page://home")) {//主页
                        homeScreenshotUrl = tab.getScreenshoturl();
                    }
                    if (oldUrl != null && oldUrl.startsWith("file://")) {
                        String oldPath = oldUrl.substring(7);
                        FileUtils.deleteRecursively(new File(oldPath));
                    }
                    return tab.getScreenshoturl();
                }
                return null;
            }

            @Override
            public void onResult(Object url) {
                // Once the saved file is shown on the card, the captured bitmap is no longer
                // displayed there and is recycled to free its memory.
                if (url != null) {
                    ImageUtil.displayImage(url.toString(), card.screenshotView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Bitmap screenshot = screenshotRef.get();
                            if (screenshot != null && !screenshot.isRecycled()) {
                                screenshot.recycle();
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
