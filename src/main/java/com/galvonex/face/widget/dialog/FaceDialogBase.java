/*
 * Gives each face dialog the same window setup. onCreate removes the title, inflates the subclass
 * layout, sets the width from the screen orientation, applies a fade animation and a transparent
 * background, and then calls initViews. Subclasses supply getLayoutId and initViews. initViews
 * runs after setContentView, so findViewById works inside it.
 */
package com.galvonex.face.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.galvonex.commonui.res.CommonResources;

/**
 * desc   : 对话框基类
 */
public abstract class FaceDialogBase extends Dialog {

    public FaceDialogBase(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());

        Window dialogWindow = getWindow();

        if (dialogWindow != null) {
            WindowManager manager = dialogWindow.getWindowManager();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();

            int queryScreenWidth;
            if (manager != null) {
                int width = manager.getDefaultDisplay().getWidth();
                int height = manager.getDefaultDisplay().getHeight();
                // Landscape uses 47% of the width and portrait uses 84%. For example, a 1920-wide
                // landscape screen gives 902 px, and a 1080-wide portrait screen gives 907 px
                // after truncation.
                if (width > height) {
                    queryScreenWidth = manager.getDefaultDisplay().getWidth();

                    // 横屏处理
                    params.width = (int) (queryScreenWidth * 0.47);
                } else {
                    // 竖屏处理
                    queryScreenWidth = manager.getDefaultDisplay().getWidth();
                    params.width = (int) (queryScreenWidth * 0.84);
                }

            }
            // If no window manager is found, the params keep their default width.
            dialogWindow.setAttributes(params);
            dialogWindow.setWindowAnimations(CommonResources.style.dialog_alpha);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
        initViews();
    }

    /**
     * 获取对话框布局
     *
     * @return 对话框布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化界面视图
     */
    public abstract void initViews();
}
