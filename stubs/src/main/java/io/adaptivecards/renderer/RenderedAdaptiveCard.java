package io.adaptivecards.renderer;

import android.view.View;

/**
 * Stand-in for a rendered Adaptive Card (io.adaptivecards:adaptivecards-android): the card's view.
 */
public class RenderedAdaptiveCard {
    private final View view;

    RenderedAdaptiveCard(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
