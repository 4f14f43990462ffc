package com.galvonex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * Developer screen that shows a long text (a message's source, a store dump) in full and lets it
 * be selected and copied.
 */
public class DebugShowLongTextActivity extends SwipeBackActivity {
    private static final String EXTRA_TEXT = "extra_long_text";

    public static Intent newIntent(Context context, String text) {
        return new Intent(context, DebugShowLongTextActivity.class).putExtra(EXTRA_TEXT, text);
    }

    public static Intent createIntent(Context context, String text) {
        return newIntent(context, text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_debug_long_text);
        initActionBar(this);
        TextView textView = findViewById(R.id.tv_debug_long_text);
        textView.setText(getIntent().getStringExtra(EXTRA_TEXT));
    }
}
