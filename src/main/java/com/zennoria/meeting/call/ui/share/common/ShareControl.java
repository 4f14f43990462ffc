/*
 * The contract for a share-screen control bar: set up its views, animate its visibility, set its
 * title, and expose its stop and rotate views.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

public interface ShareControl {
    void initViews();

    void animateVisibility(boolean visible, Animator.AnimatorListener listener);

    /**
     * 分享开关
     */
    View getStopView();

    void setTitle(String title);

    ImageView getIvRotate();
}
