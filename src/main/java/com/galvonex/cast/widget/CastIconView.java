/*
 * Compound view with a cast icon and a text that switch between an on look and an off look,
 * following whether HpplayManager reports mirroring. The starting look comes from the civ_on
 * attribute, or is off when the view is built in code. Unless civ_inRecyclerView is set, the view
 * subscribes itself when attached to a window and unsubscribes when detached, and MirrorListener
 * flips the look on mirror start, stop and error. With that flag set, the owner must call register
 * and unRegister itself.
 */
package com.galvonex.cast.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galvonex.cast.R;
import com.galvonex.hpplay.HpplayManager;
import com.galvonex.hpplay.listener.MirrorCallbackAdapter;
import com.galvonex.hpplay.listener.OnMirrorListener;

public class CastIconView extends FrameLayout {

    private ImageView iconImage;
    private TextView statusText;
    /**
     * Read only from the civ_inRecyclerView attribute. When true, the attach and detach hooks skip
     * subscribing.
     */
    private boolean inRecyclerView;

    /**
     * One listener per view, so the instance added in register is the one removed in unRegister.
     */
    private OnMirrorListener mirrorListener = new MirrorListener();

    public CastIconView(Context context) {
        super(context);
        init(null);
    }

    public CastIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CastIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Defaults to wrap-content; layout params given by XML or addView replace these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // With attachToRoot true, the layout is inflated directly into this FrameLayout, so the
        // findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.cast_ly_icon, this, true);
        iconImage = findViewById(R.id.cast_ly_icon_iv);
        statusText = findViewById(R.id.cast_ly_icon_text);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CastIconView, 0, 0);
            setStatus(typedArray.getBoolean(R.styleable.CastIconView_civ_on, false));
            inRecyclerView = typedArray.getBoolean(R.styleable.CastIconView_civ_inRecyclerView, false);
            // Recycled only after both attributes have been read.
            typedArray.recycle();
        } else {
            setStatus(false);
        }
    }

    /**
     * Changes only the look: the on state uses the on drawable, on text and colour fc5, and the
     * off state uses the off drawable, off text and colour fc1.
     */
    private void setStatus(boolean on) {
        if (on) {
            iconImage.setImageResource(R.drawable.cast_icon_selector_on);
            statusText.setText(R.string.cast_icon_tip_on);
            statusText.setTextColor(getResources().getColor(R.color.fc5));
        } else {
            iconImage.setImageResource(R.drawable.cast_icon_selector_off);
            statusText.setText(R.string.cast_icon_tip_off);
            statusText.setTextColor(getResources().getColor(R.color.fc1));
        }

    }

    @Override
    protected void onAttachedToWindow() {
        // Runs before super. register also reads the current mirroring state, so a view attached
        // while mirroring starts in the on look instead of keeping its XML default.
        if (!inRecyclerView) {
            register();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!inRecyclerView) {
            unRegister();
        }
    }

    public void register() {
        HpplayManager.getInstance().addMirrorListener(mirrorListener);
        setStatus(HpplayManager.getInstance().isMirroring());
    }

    public void unRegister() {

        HpplayManager.getInstance().removeMirrorListener(mirrorListener);
    }


    private class MirrorListener extends MirrorCallbackAdapter {
        @Override
        public void onMirrorStart(LelinkServiceInfo info) {
            super.onMirrorStart(info);
            setStatus(true);
        }

        @Override
        public void onMirrorStop(LelinkServiceInfo info, OnMirrorListener.StopInfo stopInfo) {
            super.onMirrorStop(info, stopInfo);
            // Both stop and error return the view to the off look.
            setStatus(false);
        }

        @Override
        public void onMirrorError(OnMirrorListener.ErrorInfo errorInfo) {
            super.onMirrorError(errorInfo);
            setStatus(false);
        }
    }
}
