/*
 * Inflates a list header with a text line, a progress bar and a Lottie animation view, and
 * switches them with setState. Loading shows the header with the first string and the animation
 * view. TheEnd and Idle both hide the header, and TheEnd also sets the second string and hides the
 * animation view. Repeated calls with the current state do nothing.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;

/**
 * 带列表顶部loading文本的view
 * 
 */
public class LoadingHeader {

    protected View headerView;

    private ProgressBar progressBar;

    protected TextView textView;

    protected State state = State.Idle;

    private long animTime;

    /**
     * setState only changes this view's visibility and never starts or stops it; callers reach it
     * through getRefreshAnimation.
     */
    private LottieAnimationView refreshAnimation;

    public enum State {
        Idle, TheEnd, Loading
    };

    public LoadingHeader(Context context) {
        headerView = LayoutInflater.from(context).inflate(R.layout.loading_header, null);

        // 防止点击穿透
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
        refreshAnimation = (LottieAnimationView) headerView.findViewById(R.id.lt_refresh);
        textView = (TextView) headerView.findViewById(R.id.textView);
        animTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Returns early because state already starts as Idle, so the next line does the hiding.
        setState(State.Idle);
        headerView.setVisibility(View.GONE);//默认隐藏
    }

    public State getState() {
        return state;
    }

    public void setState(State status) {
        if (this.state == status)
            return;
        this.state = status;
        // Strings are read through MelvenixApplication.getContext(), not through the context
        // passed to the constructor.
        switch (status) {
        case Loading:
            // The progress bar stays hidden here; the animation view is the visible loading
            // indicator.
            headerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(MelvenixApplication.getContext().getString(R.string.v9loading_text3));
            progressBar.setVisibility(View.GONE);
            refreshAnimation.setVisibility(View.VISIBLE);
            break;
        case TheEnd:
            // The header is hidden at once, so the text set and faded in below stays out of sight
            // unless something other than setState makes the header visible.
            headerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(MelvenixApplication.getContext().getString(R.string.v9loading_text4));
            // ICE_CREAM_SANDWICH_MR1 is API 15, so the fade only runs on API 16 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                textView.animate().withLayer().alpha(1).setDuration(animTime);
            }
            progressBar.setVisibility(View.GONE);
            refreshAnimation.setVisibility(View.GONE);
            break;

        default:
            headerView.setVisibility(View.GONE);
            break;
        }
    }

    public LottieAnimationView getRefreshAnimation(){
        return refreshAnimation;
    }
    public View getView() {
        return headerView;
    }
}
