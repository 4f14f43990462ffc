/*
 * Task that carries a download's data into verification, together with the StateListener that
 * receives its result. State is a plain field that starts at 1. comparePriority returns 0 for any
 * pair, so no task orders before another.
 */
package com.download.task;

import com.download.sdk.core.BaseTask;
import com.a.a.a.download.callback.StateListener;

public class VerifyTask extends BaseTask {

    private StateListener handler = null;

    public int mState = 1;

    public VerifyTask() {
    }

    public VerifyTask(BaseTask downloadTask) {
        super(downloadTask);
    }


    public void setHandler(StateListener handler) {
        this.handler = handler;
    }

    public int comparePriority (BaseTask excuteItem) {
        int ret = 0;
        return ret;
    }

    @Override
    public int compareTo(Object another) {
        return this.comparePriority((BaseTask)another);
    }

    @Override
    public int getState() {
        return mState;
    }

    public StateListener getHandler() {
        return handler;
    }

    @Override
    public void setState(int state) {
        mState = state;
    }

}
