/*
 * Draws a themed top bar with a title, a back button, an optional right icon, a progress strip and
 * extra views registered under string keys, and animates its own layout height between barHeight
 * and collapsedHeight. show and hide run a ValueAnimator that writes the height into the layout
 * params, and each layout pass then runs onLayout, which scales and fades the children to match
 * that height. Progress is animated by Runnables that re-post themselves on the progress bar, each
 * holding the progressToken current when it was posted and stopping once that token changes. The
 * animating, expanded and collapsed flags decide which show and hide calls are accepted.
 */
package com.pelmebex.frame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.mango.Resources2;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AnimUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.vividview.VividImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ActionBarView extends RelativeLayout {
    /**
     * Static, so every instance shares it; init recomputes it after refreshing the density, so the
     * pixel value follows the most recently initialised context.
     */
    public static int barHeight = DensityUtils.dpToPx(44);

    public static int collapsedHeight = DensityUtils.dpToPx(0);

    public interface ActionBarListener {
        public void onBackClicked();
    }

    public TextView titleView;
    private VividImageView backButton;
    private VividImageView rightIconView;
    private ProgressBar progressBar;

    private Drawable normalProgressDrawable;
    private Drawable darkProgressDrawable;

    private ActionBarListener actionBarListener;
    /**
     * collapsed and expanded become true only when a hide or show animation finishes; a cancelled
     * animation leaves them as they are, while each start clears the opposite flag at once.
     */
    private boolean collapsed = false;
    private boolean expanded = true;
    private boolean animating = false;
    private ValueAnimator heightAnimator;
    /**
     * Random value naming the current progress run; a ticker whose copy differs from this stops,
     * so replacing the token cuts off every older chain of either ticker kind.
     */
    private long progressToken = 0;
    private boolean progressRunning = false;
    /**
     * Float copy of the slow progress, so the small per-tick gains add up instead of being
     * truncated by the int progress bar.
     */
    private float progressValue = 0;
    /**
     * While true, applyTheme leaves the title colour alone so it stays transparent.
     */
    private boolean titleHidden = false;

    /**
     * Only views added through addActionView, keyed by caller-chosen identifier.
     */
    private Map<String, View> actionViews = new HashMap<>();

    public ActionBarView(Context context) {
        super(context, null);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        DensityUtils.updateDensity(context);

        // Recomputed here because the static initialiser may have run before the density was
        // updated.
        barHeight = DensityUtils.dpToPx(44);

        collapsedHeight = DensityUtils.dpToPx(0);

        LayoutInflater.from(context).inflate(Resources2.Layout.view_actionbar, this, true);
        titleView = (TextView) findViewById(Resources2.Id.view_actionbar_TextView_title);
        backButton = (VividImageView) findViewById(Resources2.Id.view_actionbar_ImageView_back);
        rightIconView = (VividImageView) findViewById(Resources2.Id.view_actionbar_ImageView_RightIcon);
        progressBar = (ProgressBar) findViewById(Resources2.Id.view_actionbar_ProgressBar);

        // Initial white normal and 80%-alpha (204/255) colours; the applyTheme call at the end of
        // init replaces both.
        backButton.setColors(
                Color.argb(255, 255, 255, 255),
                Color.argb(204, 255, 255, 255)
        );
        rightIconView.setColors(
                Color.argb(255, 255, 255, 255),
                Color.argb(204, 255, 255, 255)
        );

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clicks are dropped until setActionBarListener has been called.
                if (actionBarListener != null) {
                    actionBarListener.onBackClicked();
                }
            }
        });

        applyTheme(ThemeManager.getColors());
    }

    public void applyTheme(ThemeColors colors) {
        setBackgroundColor(colors.currentColor);
        if (!titleHidden) {
            titleView.setTextColor(colors.currentTextColor);
        }
        backButton.setColors(colors.currentTextColor, colors.currentTextColor);
        rightIconView.setColors(colors.currentTextColor, colors.currentTextColor);

        // A light theme gets the dark drawable so the strip contrasts with the bar; each drawable
        // is loaded on first use and then reused.
        if (colors.isLight) {
            if (darkProgressDrawable == null) {
                darkProgressDrawable = getResources().getDrawable(Resources2.Drawable2.progressbar_tittle_dark);
            }
            progressBar.setProgressDrawable(darkProgressDrawable);
        } else {
            if (normalProgressDrawable == null) {
                normalProgressDrawable = getResources().getDrawable(Resources2.Drawable2.progressbar_tittle);
            }
            progressBar.setProgressDrawable(normalProgressDrawable);
        }
    }

    public void removeActionView(String identifier) {
        // Unknown identifiers are ignored.
        if (!actionViews.containsKey(identifier)) {
            return;
        }
        removeView(actionViews.get(identifier));
        actionViews.remove(identifier);
    }

    public void setActionViewVisibility(String identifier, int visibility) {
        if (!actionViews.containsKey(identifier)) {
            return;
        }
        ViewUtils.setVisibilityAnimated(actionViews.get(identifier), visibility, true);
    }

    public void addActionView(String identifier, View v, RelativeLayout.LayoutParams lp) {
        // A repeated identifier is ignored and the new view is not added; remove the old one first
        // to replace it.
        if (actionViews.containsKey(identifier)) {
            return;
        }
        addView(v, lp);
        actionViews.put(identifier, v);
        FontUtil.applyFont(v);
    }

    /**
     * Only hides; excepted views keep whatever visibility they already had. exceptions must not be
     * null.
     */
    public void hideActionViewsExcept(Set<String> exceptions, boolean animated) {
        for (String key : actionViews.keySet()) {
            if (!exceptions.contains(key)) {
                ViewUtils.setVisibilityAnimated(actionViews.get(key), View.GONE, animated);
            }
        }
    }

    public void showProgress(boolean show) {
        // A fresh token stops any ticker already queued, including a SlowProgressTicker.
        progressToken = new Random().nextLong();
        if (show) {
            // Starting only ticks when the bar is already visible; otherwise this call just
            // invalidates the old run.
            if (ViewUtils.isVisible(progressBar)) {
                progressBar.postDelayed(new ProgressTicker(progressToken, this), 20);
            }
        } else {
            progressRunning = false;

            if (ViewUtils.isVisible(progressBar)) {
                // Stopping fades the bar out over 200ms and sets it GONE when the fade ends.
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                AnimUtils.setDurationSafely(aa, 200);
                aa.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        progressBar.setVisibility(GONE);
                    }
                });
                progressBar.startAnimation(aa);
            }
        }
    }

    public void showProgressDelayed(boolean show, long delay) {

        // Clears any animation left on the bar, cancelling one that is mid-run, so an earlier fade
        // does not keep playing over the new state.
        if (progressBar.getAnimation() != null) {
            if (progressBar.getAnimation().hasStarted() && !progressBar.getAnimation().hasEnded()) {
                progressBar.getAnimation().cancel();
            } else {
                progressBar.setAnimation(null);
            }
        }

        progressRunning = show;

        if (show) {
            progressToken = new Random().nextLong();
            // 240 is the scale both tickers count against.
            progressBar.setMax(240);
            progressBar.setProgress(0);
            progressValue = 0;
            // The first tick runs after delay ms and makes the bar visible then, so the bar
            // appears only after the delay.
            progressBar.postDelayed(new SlowProgressTicker(progressToken, this), delay);
        } else {
            // Resets the bar to empty; progressRunning is now false, so a pending
            // SlowProgressTicker returns at its next run.
            progressBar.setProgress(0);
            if (ViewUtils.isNotVisible(progressBar)){
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                AnimUtils.setDurationSafely(aa, 200);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.startAnimation(aa);
            }
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * Returns false if ignored. immediate skips the guard, and a running animation is cancelled
     * first. The duration scales with the remaining distance: at half height the ratio is 0.5,
     * which gives 150ms. When already at full height the duration is 0 or less, so 200ms is used.
     */
    public boolean show(boolean animated, boolean immediate) {

        if (!immediate && (animating || expanded)) {
            return false;
        }

        // Cancelled before animating is set, because the old animator's cancel callback clears
        // animating and must not undo the flag set below.
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }

        animating = true;
        collapsed = false;

        // The same params object is mutated on every frame, so the view needs layout params from
        // its parent before this is called.
        final ViewGroup.LayoutParams params = getLayoutParams();
        ValueAnimator mAnimator = ValueAnimator.ofInt(
                params.height,
                barHeight
        );
        mAnimator.setTarget(this);
        heightAnimator = mAnimator;

        float ratio = (barHeight - params.height) / (float) barHeight;
        long rDuration = (int) (ratio * 300);//a full slide get 300ms
        if (rDuration <= 0) {
            rDuration = 200;//expandDuration
        }
        AnimUtils.setDurationSafely(mAnimator, rDuration).start();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // requestLayout makes onLayout run again, which rescales the children for the new
                // height.
                params.height = (Integer) animator.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                expanded = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // After a cancel, expanded is still false, so a later non-immediate show is
                // accepted again.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return true;
    }

    public boolean hide(boolean animated) {

        // Unlike show, hide never interrupts a running animation; it is refused instead.
        if (animating) {
            return false;
        }

        if (collapsed) {
            return false;
        }

        animating = true;
        expanded = false;

        final ViewGroup.LayoutParams params = getLayoutParams();
        ValueAnimator mAnimator = ValueAnimator.ofInt(
                params.height,
                collapsedHeight
        );
        mAnimator.setTarget(this);
        heightAnimator = mAnimator;

        // Duration scales with the current height: full 44dp gives 300ms, 22dp gives 150ms, and
        // height 0 falls back to 200ms.
        float ratio = params.height / (float) barHeight;
        long rDuration = (int) (ratio * 300);//a full slide get 300ms
        if (rDuration <= 0) {
            rDuration = 200;//expandDuration
        }
        AnimUtils.setDurationSafely(mAnimator, rDuration).start();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                params.height = (Integer) animator.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                collapsed = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // ratio is the current height over barHeight, 1 when fully shown and 0 when collapsed.
        float ratio = (b - t) / (float) barHeight;
        //if it is 0, then hide it immidiately.
        float taInvert = 0;
        // The fourth power makes the children fade much faster than they shrink: at ratio 0.5
        // alpha is 0.0625 while scale is still 0.5.
        taInvert = ratio * ratio * ratio * ratio;
        // Below about ratio 0.376 the alpha would be under 0.02, so it snaps to fully transparent.
        if (taInvert < 0.02) {
            taInvert = 0;
        }
        titleView.setAlpha(taInvert);
        titleView.setScaleY(ratio);
        titleView.setScaleX(ratio);
        backButton.setAlpha(taInvert);
        backButton.setScaleY(ratio);
        backButton.setScaleX(ratio);
        rightIconView.setAlpha(taInvert);
        rightIconView.setScaleY(ratio);
        rightIconView.setScaleX(ratio);
        progressBar.setAlpha(taInvert);
        progressBar.setScaleY(ratio);
        progressBar.setScaleX(ratio);
    }

    public void setActionBarListener(ActionBarListener listener) {
        actionBarListener = listener;
    }

    public void setGoBackBtnHidden(boolean hidden) {
        ViewUtils.setVisibilityAnimated(backButton, hidden ? View.GONE : View.VISIBLE, true);
    }

    /**
     * Null hides the right icon; otherwise iconUrl is loaded when set and iconRes used only when
     * it is null, with the same padding on all four sides.
     */
    public void setRighButton(ActionItem item) {
        if (item == null) {
            ViewUtils.setGoneAnimated(rightIconView, true);
            return;
        }
        ViewUtils.setShownAnimated(rightIconView, true);
        if (item.iconUrl != null) {
            ImageUtil.displayImage(item.iconUrl, rightIconView);
        } else {
            rightIconView.setImageResource(item.iconRes);
        }
        rightIconView.setOnClickListener(item.clickListener);
        rightIconView.setPadding(item.iconPadding, item.iconPadding, item.iconPadding, item.iconPadding);
        TextUtils.isEmpty(item.text);
    }

    public void setTitleHide(boolean hide) {
        // Repeated calls with the same value do nothing, so the fade never replays.
        if (titleHidden == hide) {
            return;
        }

        titleHidden = hide;

        float from = 1, to = 0;
        if (titleHidden) {
            from = 1;
            to = 0;
        } else {
            from = 0;
            to = 1;
        }
        AlphaAnimation aa = new AlphaAnimation(from, to);
        AnimUtils.setDurationSafely(aa, 200);
        titleView.startAnimation(aa);

        // The transparent colour is what keeps the title hidden once the fade ends, since an
        // AlphaAnimation without fillAfter restores the view's normal look.
        titleView.setTextColor(hide ? Color.TRANSPARENT : ThemeManager.getColors().currentTextColor);
    }

    /**
     * Fast fill: adds 12 of 240 every 20ms while its token is current, then completes and hides
     * the bar.
     */
    private static class ProgressTicker implements Runnable {
        private long token;
        private WeakReference<ActionBarView> viewRef;

        public ProgressTicker(long token, ActionBarView view) {
            this.token = token;
            this.viewRef = new WeakReference<ActionBarView>(view);
        }

        @Override
        public void run() {
            ActionBarView view = viewRef.get();
            if (view == null) {
                return;
            }

            if (token == view.progressToken) {
                int step = 12;
                int p = view.progressBar.getProgress();
                // From 0 this posts 19 steps up to 228; at 228, 228+12 is not below 235.2, so the
                // bar jumps to 240 after about 400ms.
                if (p + step < 240 * 0.98) {
                    view.progressBar.setProgress(p + step);
                    view.progressBar.postDelayed(new ProgressTicker(token, view), 20);
                } else {
                    view.progressBar.setProgress(240);
                    // Also replaces the token, so no further ticks run.
                    view.showProgress(false);
                }
            }
        }
    }

    /**
     * Slow fill that eases toward 240 without reaching it and keeps running only while both the
     * token matches and progressRunning is true.
     */
    private static class SlowProgressTicker implements Runnable {
        private long token;
        private WeakReference<ActionBarView> viewRef;

        public SlowProgressTicker(long token, ActionBarView view) {
            this.token = token;
            this.viewRef = new WeakReference<ActionBarView>(view);
        }

        @Override
        public void run() {
            ActionBarView view = viewRef.get();
            if (view == null) {
                return;
            }

            if (token != view.progressToken) {
                return;
            }

            if (!view.progressRunning) {
                return;
            }

            // The first tick after the start delay fades the bar in if it is not visible.
            if (ViewUtils.isNotVisible(view.progressBar)) {
                AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                AnimUtils.setDurationSafely(aa, 200);
                view.progressBar.setVisibility(View.VISIBLE);
                view.progressBar.startAnimation(aa);
            }

            float progress = view.progressValue;
            double factor = 0.01;

            // Each tick adds 1% of the remaining distance: 0 becomes 2.4, then 4.776, with each
            // gain smaller than the last.
            progress += factor * (240 - progress);
            view.progressValue = progress;

            view.progressBar.setProgress((int) view.progressValue);

            // Stops at 95% (228) after about 299 ticks; the bar stays there until progress is
            // stopped or restarted.
            if (view.progressValue / 240 >= 0.95) {
                return;
            }

            // Delay grows with progress, from 16ms at the start to about 73ms near 95%, so the bar
            // slows as it fills.
            view.progressBar.postDelayed(
                    new SlowProgressTicker(token, view),
                    (long) (16 + 60 * view.progressValue / 240)
            );
        }
    }


}
