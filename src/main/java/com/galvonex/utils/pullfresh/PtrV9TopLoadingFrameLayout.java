/*
 * Pull-to-refresh container that builds its own PtrV9TopLoadingHeader during construction. It
 * registers that header both as the header view and as a UI handler, so the same object is drawn
 * above the content and receives the drag and refresh callbacks. Both completion methods forward
 * to refreshComplete.
 */
package com.galvonex.utils.pullfresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrV9TopLoadingFrameLayout extends PtrFrameLayout {

    private PtrV9TopLoadingHeader header;

    public PtrV9TopLoadingFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrV9TopLoadingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrV9TopLoadingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor ends here, so header is non-null once construction finishes and getHeader
     * never returns null.
     */
    private void initViews() {
        header = new PtrV9TopLoadingHeader(getContext());
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    public PtrV9TopLoadingHeader getHeader() {
        return header;
    }

    /** The screens end a refresh under these names. */
    public void completeRefresh() {
        refreshComplete();
    }

    public void finishRefresh() {
        refreshComplete();
    }

}
