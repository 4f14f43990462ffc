/*
 * Compound view that shows a webhook string. Tapping the copy control puts the current text on the
 * clipboard and shows a toast. Every constructor runs init, so the inflated child views exist
 * before setWebHook is called.
 */
package com.galvonex.robot.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ResourceUtils;

public class WebHookView extends LinearLayout {


    private TextView hookText;

    public WebHookView(Context context) {
        super(context);
        init(context, null);
    }

    public WebHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WebHookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflates the layout into this view, so the ids looked up next are its children.
        View.inflate(context, R.layout.ly_group_robot_wh, this);
        hookText = findViewById(R.id.act_group_robot_done_wh);
        // Copies whatever the text view shows at tap time, so a later setWebHook changes what gets
        // copied.
        findViewById(R.id.act_group_robot_done_copy).setOnClickListener(v -> {
            ResourceUtils.copyText(getContext(), hookText.getText().toString());
            ToastUtils2.showToast(getContext(), R.string.group_robot_done_copy_success);
        });
    }

    public void setWebHook(String webHook) {
        // Only replaces the displayed text; no other field keeps the value.
        hookText.setText(webHook);
    }



}
