/*
 * A base Dialog that inflates a subclass layout and sizes and places its window according to
 * PopupType before letting the subclass bind views. Subclasses supply the layout through
 * getLayoutId and look up their views in initViews, which onCreate calls last.
 */
package com.galvonex.ui.activity.focuspush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.jgxxjs.yzj.R;

public abstract class abstractFocusPushDialogBase extends Dialog {
    protected Context mContext;
    private PopupType popupType;

    public abstractFocusPushDialogBase(Context context, PopupType type) {
        super(context, R.style.MyDialogStyle);
        this.mContext = context;
        popupType = type;
    }

    public enum PopupType {
        center, bottom
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is set first so that initViews, at the end of onCreate, can find views;
        // if getWindow returns null, onCreate returns before initViews runs.
        setContentView(getLayoutId());
        Window dialogWindow = getWindow();
        if (dialogWindow == null) return;

        WindowManager m = dialogWindow.getWindowManager();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();

        int gravity = Gravity.CENTER;
        // A bottom popup spans the full display width and slides in from the bottom.
        if (popupType == PopupType.bottom) {
            p.width = m.getDefaultDisplay().getWidth();
            dialogWindow.setWindowAnimations(R.style.dialog_bottom);
            gravity = Gravity.BOTTOM;
        } else {
            int width = m.getDefaultDisplay().getWidth();
            int height = m.getDefaultDisplay().getHeight();
            // A centred popup takes 47% of the width in landscape and 84% in portrait; for
            // example, 1080x1920 gives (int) 907.2 = 907 px, and 1920x1080 gives (int) 902.4 = 902
            // px.
            p.width = width > height ? (int) (m.getDefaultDisplay().getWidth() * 0.47)
                    : (int) (m.getDefaultDisplay().getWidth() * 0.84);
            dialogWindow.setWindowAnimations(R.style.dialog_alpha);
            gravity = Gravity.CENTER;
        }
        dialogWindow.setGravity(gravity);
        dialogWindow.setAttributes(p);

        // The transparent window background lets the layout's own shape and corners show.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        initViews();
    }

    public abstract int getLayoutId();

    public abstract void initViews();


}
