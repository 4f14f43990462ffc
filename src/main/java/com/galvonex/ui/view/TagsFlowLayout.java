package com.galvonex.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tag rows of the personal-info and external-friend tag screens: tags placed left to right,
 * wrapping to a new row when a row is full (the spacing of {@link FlowLayout1}).
 */
public class TagsFlowLayout extends FlowLayout1 {

    public TagsFlowLayout(Context context) {
        super(context);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
