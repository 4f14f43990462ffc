/*
 * Changes only the add animation. Each added row starts pushed down to the list's bottom edge and
 * slides up to its laid-out place over the add duration; removes, moves and changes use the
 * default behaviour.
 */
package com.galvonex.assistant.adapter.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides new rows of the chat list in from the bottom edge of the list; other changes animate as
 * in DefaultItemAnimator.
 */
public class SlideInOutBottomItemAnimator extends DefaultItemAnimator {

    private final RecyclerView recyclerView;

    public SlideInOutBottomItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        // The offset is the list height minus the row's top, so the row starts with its top at the
        // list's bottom. A 1200 px list and a row at top 900 give a translation of 300.
        view.setTranslationY(recyclerView.getHeight() - view.getTop());
        dispatchAddStarting(holder);
        view.animate().translationY(0).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // The view's property animator is reused, so this listener is cleared; otherwise a
                // later animation of the same view would report this add as finished again.
                view.animate().setListener(null);
                view.setTranslationY(0);
                dispatchAddFinished(holder);
            }
        }).start();
        // False tells RecyclerView that the animation has already started, so no
        // runPendingAnimations call is needed for it.
        return false;
    }
}
