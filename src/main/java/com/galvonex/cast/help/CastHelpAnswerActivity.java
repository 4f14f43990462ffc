/*
 * Shows one help question with its answer, taking the QuestionHelpItem that start passes as a
 * serializable extra under "KEY_QUESTION". Within the answer text, the phrase from
 * cast_help_answer_num becomes a link that opens the phone dialer with a fixed number.
 */
package com.galvonex.cast.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.cast.R;
import com.galvonex.cast.help.bean.QuestionHelpItem;

public class CastHelpAnswerActivity extends SwipeBackActivity {

    public static void start(Context context, QuestionHelpItem item) {
        Intent intent = new Intent(context, CastHelpAnswerActivity.class);
        intent.putExtra("KEY_QUESTION", item);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.cast_help);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_act_help_answer);
        initActionBar(this);

        // The key must match the one used in start. The item is used without a null check, so the
        // screen has to be opened with this extra present.
        QuestionHelpItem item = (QuestionHelpItem) getIntent().getSerializableExtra("KEY_QUESTION");

        TextView questionView = findViewById(R.id.cast_act_help_answer_tv_q);
        questionView.setText(item.getQuestion());

        TextView answerView = findViewById(R.id.cast_act_help_answer_tv_a);
        // This is set before the span is built so the link takes this colour.
        answerView.setLinkTextColor(getResources().getColor(R.color.cast_4598f0));
        com.textspan.builder.SampleSpanBuilder.from(answerView, getString(item.getAnswer()))
                .link(new com.textspan.builder.link.SimpleSampleLinkable() {
                    @Override
                    public void onLinkClick(View widget, String tag) {
                        // The tag is ignored, so every click on the link dials the same fixed
                        // number.
                        com.dornemex.eas.eclite.commons.PhoneDialer.dial(CastHelpAnswerActivity.this, "4001234567");
                    }
                }, false, getString(R.string.cast_help_answer_num))
                .build();
    }
}
