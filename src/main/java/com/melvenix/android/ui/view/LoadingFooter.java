/*
 * Inflates a list footer holding a progress bar and a text line, and switches it between hidden,
 * loading and end-of-list with setState. The footer starts hidden. State changes are ignored when
 * the new state equals the current one, and setStateDelayed defers a change through the footer
 * view's message queue.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvonex.common.ui.resource.R;

/**
 * 带列表底部loading文本的view
 * 
 */
public class LoadingFooter {

    protected View footerView;

    private ProgressBar progressBar;

    protected TextView textView;

    protected State state = State.Idle;

    private long animTime;

    public enum State {
        Idle, TheEnd, Loading
    };

    public LoadingFooter(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);

        // 防止点击穿透
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        progressBar = (ProgressBar) footerView.findViewById(R.id.progressBar);
        textView = (TextView) footerView.findViewById(R.id.textView);
        // Used as the duration of the fade-in for the end text.
        animTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // state already starts as Idle, so this call returns at once, and the explicit GONE below
        // is what actually hides the footer.
        setState(State.Idle);
        footerView.setVisibility(View.GONE);//默认隐藏
    }

    /**
     * 延迟一下再修改状态
     */
    public void setStateDelayed(final State stateDelayed, long delay) {
        // The change runs later through the footer view's posted queue, and the same-state check
        // is applied at that time, not when posting.
        footerView.postDelayed(new Runnable() {

            @Override
            public void run() {

                setState(stateDelayed);
            }
        }, delay);
    }

    public State getState() {
        return state;
    }

    public void setState(State status) {
        if (this.state == status)
            return;
        this.state = status;
        // The footer is shown first for every change; the Idle branch hides it again.
        footerView.setVisibility(View.VISIBLE);
        switch (status) {
        case Loading:
            textView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            break;
        case TheEnd:
            // An empty end text hides the text view, so TheEnd then shows a visible footer with
            // neither text nor spinner.
            if(TextUtils.isEmpty(textView.getText())) {
                textView.setVisibility(View.GONE);
            }else {
                textView.setVisibility(View.VISIBLE);
                // Fades toward full opacity; if alpha is already 1, nothing visibly changes.
                textView.animate().withLayer().alpha(1).setDuration(animTime);
            }
            progressBar.setVisibility(View.GONE);
            break;

        default:
        	footerView.setVisibility(View.GONE);
            break;
        }
    }

    public View getView() {
        return footerView;
    }

    public void setText(String tip) {
        textView.setText(tip);
    }

    public void setTextResource(int stringId) {
        textView.setText(stringId);
    }

    public void setTextColorRes(int colorId) {
        textView.setTextColor(colorId);
    }
}
