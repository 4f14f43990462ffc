/*
 * Shows a small popup with three flash choices and reports the user's pick through
 * FlashSwitchListener. The constructor inflates the layout, picks the first button's label from
 * flashType and the highlighted button from the current FlashState, and routes all three buttons
 * to onClick. showAt places the popup at fixed offsets. A click maps the button id to a
 * FlashState, notifies the listener and dismisses the popup. Every dismissal also calls
 * onPopupDismissed, so the listener should be set before the popup is shown.
 */
package com.galvonex.camera.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.melvenix.android.util.DensityUtils;
import com.galvonex.camera.business.FlashState;
import com.galvonex.media.camera.R;

public class FlashSwitchPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Kept so that onClick maps the first button the same way the constructor labels it: 1003
     * gives FlashState.on, and any other value gives FlashState.torch.
     */
    private int flashType;

    private FlashSwitchListener listener;

    /**
     * Pixel offsets converted once from 90 dp and 52 dp. With NO_GRAVITY they act as x/y positions
     * in the window, not as offsets from the anchor view.
     */
    private int mXOffset;
    private int mYOffset;

    public FlashSwitchPopup(Context context, FlashState flashState, int flashType) {
        super();
        this.flashType=flashType;

        View view = View.inflate(context, R.layout.popwindow_flash_switch, null);

        TextView torchBtn = (TextView) view.findViewById(R.id.keepOnBtn);
        TextView autoBtn = (TextView) view.findViewById(R.id.autoBtn);
        TextView offBtn = (TextView) view.findViewById(R.id.closeBtn);

        // This check must match the one in onClick, or the label and the reported state will
        // disagree.
        if(flashType==1003){
            torchBtn.setText(R.string.ms_ext_171);
        }else{
            torchBtn.setText(R.string.ms_tip_keep_on);
        }

        // The on and torch states both highlight the first button. A state not handled in
        // updateSelection leaves all three buttons unselected.
        updateSelection(torchBtn, autoBtn, offBtn, flashState);

        bindClicks(torchBtn, autoBtn, offBtn);

        setContentView(view);

        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Height is fixed at 28 dp while the width wraps the content.
        setHeight(DensityUtils.dip2px(context,28));

        mXOffset = DensityUtils.dip2px(context,90);
        mYOffset = DensityUtils.dip2px(context,52);

        setTouchable(true);
        setFocusable(true);
        // With a non-null background, a touch outside closes the popup through the overridden
        // dismiss, so the listener is told about that case too.
        setOutsideTouchable(true);
        setBackgroundDrawable(ResourcesCompat.getDrawable(context.getResources(), R.color.transparent, null));
        setAnimationStyle(R.style.showFlashLightSwitchStyle);
    }

    private void bindClicks(TextView torchBtn, TextView autoBtn, TextView offBtn) {
        torchBtn.setOnClickListener(this);
        autoBtn.setOnClickListener(this);
        offBtn.setOnClickListener(this);
    }

    /**
     * Marks exactly one button as selected for each handled state, so the layout's selected-state
     * drawables show the current mode.
     */
    private void updateSelection(TextView torchBtn, TextView autoBtn, TextView offBtn, FlashState flashState) {
        switch (flashState) {
            case off:
                torchBtn.setSelected(false);
                autoBtn.setSelected(false);
                offBtn.setSelected(true);
                break;

            case on:
            case torch:
                torchBtn.setSelected(true);
                autoBtn.setSelected(false);
                offBtn.setSelected(false);
                break;

            case auto:
                torchBtn.setSelected(false);
                autoBtn.setSelected(true);
                offBtn.setSelected(false);
                break;
        }
    }

    public void setListener(FlashSwitchListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        showAtLocation(anchor, Gravity.NO_GRAVITY, mXOffset, mYOffset);
    }

    @Override
    public void dismiss() {
        // Runs on every dismissal path, including the one after a click, so the listener gets
        // onFlashStateSelected first and onPopupDismissed second.
        if (listener != null) {
            //通知监听器弹窗已经消失
            listener.onPopupDismissed();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing and the popup stays open.
        if (listener == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.closeBtn) {
            listener.onFlashStateSelected(FlashState.off);
        } else if (id == R.id.autoBtn) {
            listener.onFlashStateSelected(FlashState.auto);
        } else if (id == R.id.keepOnBtn) {
            if(flashType==1003){
                listener.onFlashStateSelected(FlashState.on);
            }else{
                listener.onFlashStateSelected(FlashState.torch);
            }
        } else {
            // Clicks from any other view are ignored and do not dismiss the popup.
            return;
        }
        dismiss();
    }


    public interface FlashSwitchListener {
        void onFlashStateSelected(FlashState state);

        void onPopupDismissed();
    }
}
