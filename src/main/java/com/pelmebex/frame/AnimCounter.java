/*
 * Holds only the field. Nothing here enforces the lock or stops it going below zero, so callers
 * must pair every increment with one decrement.
 */
package com.pelmebex.frame;

/**
 * Number of page enter and exit animations still running; FrameActivity and BackSwipeLayout
 * start no pop or swipe while it is above zero. Changed under the instance's lock.
 */
public class AnimCounter {
    public int count = 0;
}
