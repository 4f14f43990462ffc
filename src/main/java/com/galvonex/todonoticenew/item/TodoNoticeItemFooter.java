/*
 * Wraps an inflated loading footer holding a spinner and an end text, and switches it between
 * hidden, loading and end states. The view starts hidden, and setState changes visibility only
 * when the state actually changes.
 */
package com.galvonex.todonoticenew.item;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvonex.res.todo.R;

/**
 * 待办列表项脚布局
 */
public class TodoNoticeItemFooter {

    protected View itemView;
    protected TextView endText;
    private ProgressBar progressBar;
    protected State state = State.Idle;
    private long animTime;

    public TodoNoticeItemFooter(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.todo_loading_footer, null);
        // The empty listener makes the footer clickable, so taps on it are consumed instead of
        // reaching views beneath.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        endText = (TextView) itemView.findViewById(R.id.textView);
        // Sets the duration of the fade-in used for the end text.
        animTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        setState(State.Idle);
        // Needed because setState(Idle) above returns early, since state already starts as Idle.
        itemView.setVisibility(View.GONE);
    }

    /**
     * Idle为隐藏，TheEnd为到底，Loading为加载中
     */
    public void setState(State state) {
        // Repeated calls with the same state do nothing, which keeps the end-text fade from
        // restarting.
        if (this.state == state) {
            return;
        }
        this.state = state;
        itemView.setVisibility(View.VISIBLE);
        switch (state) {
            case Loading:
                endText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case TheEnd:
                endText.setVisibility(View.VISIBLE);
                // The fade runs only on API levels above 15; older devices just show the text.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    endText.animate().withLayer().alpha(1f).setDuration(animTime);
                }
                progressBar.setVisibility(View.GONE);
                break;
            // Idle hides the whole footer.
            default:
                itemView.setVisibility(View.GONE);
                break;
        }
    }

    public State getState() {
        return state;
    }

    public View getView() {
        return itemView;
    }

    public enum State {
        Idle, TheEnd, Loading,
    }
}
