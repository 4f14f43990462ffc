/*
 * Reports soft-keyboard changes by comparing, on each global layout pass of a view, the window's
 * visible display frame with the value seen on the previous pass. One shared instance comes from
 * getInstance. Each observeKeyboard call adds its own layout listener that keeps its own
 * remembered value, so several views can be watched independently.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardHelper {
    private static final String TAG = "f";


    public interface KeyboardListener {
        void onKeyboardShown(int keyboardHeight);
        void onKeyboardHidden();
        void onLayoutUnchanged();
    }

    private static class InstanceHolder {
        public static final KeyboardHelper instance = new KeyboardHelper();
    }

    public static KeyboardHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 监听键盘状态变化
     *
     * @param view
     * @param listener
     */
    public void observeKeyboard(final View view, final KeyboardListener listener) {
        observeKeyboard(view, listener, true);
    }
    
    /**
     * fullFrame true compares the frame's bottom edge and false compares its height; the
     * two-argument form passes true.
     */
    public void observeKeyboard(final View view, final KeyboardListener listener, final boolean fullFrame) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastBottom;
            @Override
            public void onGlobalLayout() {
                view.getWindowVisibleDisplayFrame(visibleFrame);
                int currentBottom = (fullFrame) ? visibleFrame.bottom : visibleFrame.height();
                //可见区域未变化，无需处理
                if (lastBottom == currentBottom) {
                    return;
                }

                // A zero value marks the first pass, which only records a baseline. Example: 1920
                // then 1100 is a fall of 820, over the 150 px threshold, so onKeyboardShown gets
                // the view height minus 1100. A rise of more than 150 reports hidden, and smaller
                // changes report unchanged.
                if (lastBottom != 0) {
                    if (lastBottom - currentBottom > 150) {
                        //键盘已显示
                        int keyboardHeightPx = view.getHeight() - currentBottom;
                        listener.onKeyboardShown(keyboardHeightPx);
                    } else if (currentBottom - lastBottom > 150) {
                        //键盘已隐藏
                        listener.onKeyboardHidden();
                    } else {
                        listener.onLayoutUnchanged();
                    }
                }
                lastBottom = currentBottom;
            }
        });
    }
}
