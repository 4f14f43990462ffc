/*
 * Builds the casting help screen from a fixed list: four question items, a section title and four
 * illustrated usage steps. The list is shown in a RecyclerView through CastHelpAdapter, with
 * dividers drawn only between the question rows.
 */
package com.galvonex.cast.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.cast.R;
import com.galvonex.cast.help.adapter.CastHelpAdapter;
import com.galvonex.cast.help.bean.QuestionHelpItem;
import com.galvonex.cast.help.bean.TitleHelpItem;
import com.galvonex.cast.help.bean.UseHelpItem;

import java.util.ArrayList;
import java.util.List;

public class CastHelpActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, CastHelpActivity.class);
        // Starting an activity from a non-Activity context, such as an application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws. An Activity context keeps the new screen in
        // the caller's task.
        if (!(context instanceof Activity)) {
            //不是activity添加new task标志
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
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
        setContentView(R.layout.cast_act_help);

        initActionBar(this);

        // The order items are added here is the display order. The divider rule below depends on
        // it, because positions 0 to 3 must be the four questions.
        List<Object> items = new ArrayList<>();
        items.add(new QuestionHelpItem(R.string.cast_help_question_2, R.string.cast_help_answer_2));
        items.add(new QuestionHelpItem(R.string.cast_help_question_3, R.string.cast_help_answer_3));
        items.add(new QuestionHelpItem(R.string.cast_help_question_4, R.string.cast_help_answer_4));
        items.add(new QuestionHelpItem(R.string.cast_help_question_1, R.string.cast_help_answer_1));
        items.add(new TitleHelpItem());
        items.add(new UseHelpItem(R.mipmap.cast_help_01, R.string.cast_help_use_1));
        items.add(new UseHelpItem(R.mipmap.cast_help_02, R.string.cast_help_use_2));
        items.add(new UseHelpItem(R.mipmap.cast_help_03, R.string.cast_help_use_3));
        items.add(new UseHelpItem(R.mipmap.cast_help_04, R.string.cast_help_use_4));

        CastHelpAdapter adapter = new CastHelpAdapter(items, this);

        RecyclerView rv = findViewById(R.id.cast_act_help_rv);
        // 只在前面的问题项之间显示分隔线
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.meeting_dp_16, R.dimen.meeting_dp_0)
                .colorResId(R.color.cast_eeeff5)
                .sizeResId(R.dimen.meeting_dp_divider)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Position 4 and above, which are the title and the usage steps, get no
                        // divider. Adding or removing a question means changing this bound; for
                        // example, five questions would need position >= 5.
                        return position >= 4;
                    }
                })
                .build());
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The layout manager is set before the adapter, so the list is laid out vertically as soon
        // as it has data.
        rv.setAdapter(adapter);

    }
}
