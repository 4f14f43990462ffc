/*
 * A no-title AppCompat dialog that fills the whole window and places its content inside a bottom
 * frame of a root layout; tapping the root cancels the dialog. Every setContentView overload goes
 * through wrapInBottomSheet, so callers set content in the usual way. With theme 0, the theme
 * comes from the context's bottomSheetDialogTheme attribute, and falls back to the Design
 * bottom-sheet style when that attribute is not set.
 */
package com.galvonex.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDialog;

import com.jgxxjs.yzj.R;

/**
 * 底部弹出对话框.
 */

public class BottomPopupDialog extends AppCompatDialog {
    /**
     * Instantiates a new Bottom popup dialog.
     */
    public BottomPopupDialog(Context context) {
        this(context, 0);
    }

    /**
     * Instantiates a new Bottom popup dialog.
     */
    public BottomPopupDialog(Context context, int theme) {
        super(context, getThemeResId(context, theme));
        // Requested in the constructor because window features must be set before any content is
        // added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private static int getThemeResId(Context context, int theme) {
        if (theme == 0) {
            final TypedValue outValue = new TypedValue();
            // Passing true resolves references, so resourceId is the style that the attribute
            // finally points to.
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                return outValue.resourceId;
            } else {
                return R.style.Theme_Design_Light_BottomSheetDialog;
            }
        } else {
            return theme;
        }
    }

    private View wrapInBottomSheet(int layoutResId, View view, ViewGroup.LayoutParams params) {
        final View container = View.inflate(getContext(), R.layout.bottom_popup_dialog_root, null);
        FrameLayout bottomSheet = container.findViewById(R.id.frame_bottom);
        // A layout id is inflated only when no view was passed. bottomSheet supplies its layout
        // params without the view being attached, and the view is then added below.
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, bottomSheet, false);
        }
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // Any tap that reaches the full-screen container, rather than being consumed by a child
        // view, cancels the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        return container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar and a full-screen window
        Window window = getWindow();
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later, the translucent-status flag is cleared and then set
                // again, so content can draw under the status bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // The window matches its parent in both directions, so the container and its
            // tap-to-cancel area cover the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(wrapInBottomSheet(layoutResId, null, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInBottomSheet(0, view, params));
    }
}
