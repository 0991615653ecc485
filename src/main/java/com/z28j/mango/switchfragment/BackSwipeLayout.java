/*
 * track handles every touch and is called from both onInterceptTouchEvent and onTouchEvent. A down
 * near the left edge starts tracking. A mostly horizontal move past the touch slop turns it into a
 * swipe that drags the last child. Up or cancel hands over to settle, which animates the page out
 * or back and then reports to the SwipeListener. A running swipe, including its settle animation,
 * blocks new ones, as does a positive count on the shared AnimCounter. setAnimCount and
 * setSwipeListener must be called before touches arrive.
 */
package com.z28j.mango.switchfragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.pelmebex.frame.AnimCounter;
import com.z28j.mango.util.DensityUtils;

/**
 * Container of the page views, the top page last. A drag from the left edge moves the top page to
 * the right and uncovers the one below; let go past a third of the width, the top page leaves,
 * else it slides back.
 */
public class BackSwipeLayout extends FrameLayout {
    public interface SwipeListener {
        void onSwipeStart();

        void onSwipeEnd(boolean completed);

        /**
         * Whether the page below the top one shows: true when a swipe uncovers it, false when a
         * cancelled swipe covers it again.
         */
        void onVisibilityChanged(boolean visible);
    }

    private SwipeListener swipeListener;
    private AnimCounter animCounter;
    /**
     * Only a down inside this 24dp strip at the left can start a swipe.
     */
    private final int edgeSize = DensityUtils.dpToPx(24);
    /**
     * The platform's touch slop, in pixels, which a move must exceed before it counts as a drag.
     */
    private final int touchSlop;
    /**
     * True while the current gesture began in the edge strip and may still become, or already is,
     * a swipe.
     */
    private boolean tracking = false;
    /**
     * Stays true from the drag's start through the settle animation, until onAnimationEnd clears
     * it.
     */
    private boolean swiping = false;
    private float downX, downY;
    /**
     * Captured when the swipe starts, so children changing mid-gesture do not switch the dragged
     * view.
     */
    private View topView;

    public BackSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAnimCount(AnimCounter animCounter) {
        this.animCounter = animCounter;
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * True from the start of a swipe until its page has settled.
     */
    public boolean isSwiping() {
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        // Intercepts only once swiping, so taps and vertical scrolls still reach children. After
        // that, the rest of the gesture comes to onTouchEvent.
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // Returning true on a tracked down keeps the gesture coming here when no child takes it.
        return tracking;
    }

    private boolean isPageAnimating() {
        synchronized (animCounter) {
            return animCounter.count > 0;
        }
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Needs a page below to uncover (two children), a down in the edge strip, no
                // settle in progress and no page animation running.
                tracking = !swiping && getChildCount() > 1 && downX < edgeSize && !isPageAnimating();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                if (!swiping) {
                    // With a slop of 16 px, a move of 30 px right and 10 px down starts a swipe. A
                    // move of 10 px right and 20 px down ends tracking, leaving the gesture to
                    // vertical scrolling.
                    if (dx > touchSlop && dx > dy) {
                        swiping = true;
                        topView = getChildAt(getChildCount() - 1);
                        // Stops ancestors, such as scrolling parents, from taking the rest of the
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        swipeListener.onSwipeStart();
                        // The page below is reported visible as soon as the drag begins.
                        swipeListener.onVisibilityChanged(true);
                    } else if (dy > touchSlop) {
                        tracking = false;
                    }
                }
                if (swiping) {
                    // Clamped at 0, so dragging back past the start point never moves the page
                    // left.
                    topView.setTranslationX(Math.max(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking && swiping) {
                    // Only an up can complete the swipe; a cancel always slides back. On a 900 px
                    // wide layout, letting go at 350 px completes, and at 250 px the page returns.
                    settle(ev.getActionMasked() == MotionEvent.ACTION_UP
                            && topView.getTranslationX() > getWidth() / 3f);
                }
                // swiping is not reset here; it stays true until settle's animation ends.
                tracking = false;
                break;
        }
    }

    /**
     * A page swiped away stays hidden off screen; its owner removes it on onSwipeEnd(true).
     */
    private void settle(final boolean completed) {
        // Kept in a local because topView is cleared when the animation ends.
        final View view = topView;
        view.animate().translationX(completed ? getWidth() : 0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator is reused by later animate() calls on that view, so
                        // the listener is removed here to stop it firing again.
                        view.animate().setListener(null);
                        if (completed) {
                            // A completed page stays one full width to the right and invisible.
                            view.setVisibility(INVISIBLE);
                        }
                        swiping = false;
                        topView = null;
                        if (!completed) {
                            // On a cancel, the page below is reported hidden before onSwipeEnd.
                            swipeListener.onVisibilityChanged(false);
                        }
                        swipeListener.onSwipeEnd(completed);
                    }
                });
    }
}
