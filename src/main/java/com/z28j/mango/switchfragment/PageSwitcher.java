/*
 * Adds page fragments to the swipe container through one FragmentManager and the container's id.
 * setRootPage adds the bottom page without a back stack entry, so no pop ever removes it. addPage
 * stacks each later page on top with a back stack entry. setSwipeListener passes swipe events on
 * to the caller and pops the top entry once a swipe completes, so each finished swipe undoes one
 * addPage.
 */
package com.z28j.mango.switchfragment;

import android.app.FragmentManager;

import com.app.mango.R;
import com.pelmebex.frame.PageFragment;

/**
 * Puts the pages of a FrameActivity into its BackSwipeLayout: the root page, then each new page
 * on the back stack, so that a pop or a finished swipe takes the top page off again.
 */
public class PageSwitcher {
    private final FragmentManager fragmentManager;
    private final BackSwipeLayout container;

    public PageSwitcher(FragmentManager fragmentManager, BackSwipeLayout container) {
        this.fragmentManager = fragmentManager;
        this.container = container;
    }

    public void setRootPage(PageFragment page) {
        // commitAllowingStateLoss lets the add go ahead even after the activity's state has been
        // saved, instead of throwing.
        fragmentManager.beginTransaction().add(container.getId(), page).commitAllowingStateLoss();
    }

    /**
     * Added over the pages below, which stay in place under it; the back stack entry is there on
     * return, except for a page pushed while a pop hands its result on: that one is added as soon
     * as the pop is done.
     */
    public void addPage(PageFragment page) {
        // The arguments are enter, exit, pop-enter and pop-exit: only the top page slides in from
        // the right or out to the right, and the page below does not move.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, 0, 0, R.anim.slide_out_right)
                .add(container.getId(), page)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        try {
            // This runs the add now. It throws while another transaction is executing, and the
            // queued add then runs when that one ends.
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
        }
    }

    /**
     * The listener hears a finished swipe before its page is popped.
     */
    public void setSwipeListener(final BackSwipeLayout.SwipeListener listener) {
        container.setSwipeListener(new BackSwipeLayout.SwipeListener() {
            @Override
            public void onSwipeStart() {
                listener.onSwipeStart();
            }

            @Override
            public void onSwipeEnd(boolean completed) {
                listener.onSwipeEnd(completed);
                // A cancelled swipe leaves the back stack as it is.
                if (completed) {
                    // The pop runs at once rather than being queued, so the page is gone when
                    // onSwipeEnd returns.
                    fragmentManager.popBackStackImmediate();
                }
            }

            @Override
            public void onVisibilityChanged(boolean visible) {
                listener.onVisibilityChanged(visible);
            }
        });
    }
}
