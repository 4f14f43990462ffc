package com.dornemex.eas.eclite.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 双击监听类,触摸两次才会回调
 */
public class DoubleClickListener implements View.OnTouchListener {

    /**
     * Counts ACTION_DOWN events in pairs. A slow second tap becomes the first tap of a new pair.
     */
    private int clickCount = 0;
    private long firstClickTime = 0;
    private long lastClickTime;

    private DoubleClickCallback callback;

    public interface DoubleClickCallback {
        void doubleClickCallBack();
    }

    public void setDoubleClickCallback(DoubleClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //取某种事件，由事件来触发对应的回调
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //点击次数加一
            clickCount++;
            if ((clickCount % 2) == 1) {
                //获取第一次点击时间
                firstClickTime = System.currentTimeMillis();
            } else if ((clickCount % 2) == 0) {
                //获取第二次点击时间
                lastClickTime = System.currentTimeMillis();
                // Both taps must land within 500 ms.
                if ((lastClickTime - firstClickTime) < 500) {
                    //当两次点击间隔小于500毫秒判定为双击行为
                    if (callback != null) {
                        callback.doubleClickCallBack();
                    }
                    //将点击数重置为初始状态-即不为双击
                    clickCount = 0;
                    firstClickTime = 0;
                } else {
                    // The slow tap counts as the first tap of a new pair.
                    clickCount = 1;
                    firstClickTime = lastClickTime;
                }
                lastClickTime = 0;
            }
        }
        // Returns false so the touch still reaches the view's other handlers.
        return false;
    }
}
