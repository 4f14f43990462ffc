/*
 * Wraps a Runnable with an int priority so tasks can be ordered: compareTo puts lower numbers
 * first, and run calls the wrapped task, doing nothing when it is null.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.thread;

/**
 * Description: 可指定优先级的runnable
 */
public class PriorityRunnable implements Comparable, Runnable {
    private Runnable mRunnable;
    private int mPriority;

    public PriorityRunnable(int mPriority, Runnable mRunnable) {
        this.mPriority = mPriority;
        this.mRunnable = mRunnable;
    }

    public int comparePriority(PriorityRunnable another) {
        int my = this.getPriority();
        int target = another.getPriority();

        if (my == target) {
            return 0;
        } else {
            return my > target ? 1 : -1;
        }
    }

    public int getPriority() {
        return mPriority;
    }

    @Override
    public int compareTo(Object another) {
        return comparePriority((PriorityRunnable) another);
    }

    @Override
    public void run() {
        if (null != mRunnable) mRunnable.run();
    }
}
