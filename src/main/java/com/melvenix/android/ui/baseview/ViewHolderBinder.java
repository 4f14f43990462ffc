/*
 * Caches one holder per view in a tag keyed by the view's own id, so createHolder runs only on
 * that view's first bind.
 */
package com.melvenix.android.ui.baseview;

import android.view.View;

/**
 * Description :避免多次findViewById
 */
public abstract class ViewHolderBinder<T, Holder> {

    protected View view;

    protected Holder holder;

    public void bind(View v) {
        view = v;
        holder = (Holder) v.getTag(view.getId());
        if (null == holder) {
            holder = createHolder(v);
            v.setTag(view.getId(), holder);
        }
    }

    public abstract Holder createHolder(View view);
}
