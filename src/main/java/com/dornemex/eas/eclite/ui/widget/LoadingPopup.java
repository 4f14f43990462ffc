/*
 * A full-width, non-focusable popup showing the loading layout that closes itself about two
 * seconds after it is shown. Each show override calls the superclass and then dismissDelayed,
 * which waits 2000 ms and sends an empty message whose handler calls dismiss.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jgxxjs.yzj.R;

public class LoadingPopup extends PopupWindow {

    private LayoutInflater mLayoutInflater = null;
    private Activity activity;
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread building the
     * popup, and dismiss runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };

    public LoadingPopup(Activity cntx) {
        super(cntx);
        activity = cntx;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);

        setFocusable(false);
        setTouchable(true);
        setOutsideTouchable(false);

        // ColorDrawable(0) gives a fully transparent background.
        setBackgroundDrawable(new ColorDrawable(0));
        mLayoutInflater = LayoutInflater.from(this.activity);
        setContentView(mLayoutInflater.inflate(R.layout.loading, null));
    }

    /**
     * Each call queues its own dismiss, so showing twice within two seconds closes the popup 2000
     * ms after the first show.
     */
    public void dismissDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 2000);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        dismissDelayed();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        dismissDelayed();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        dismissDelayed();
    }
}
