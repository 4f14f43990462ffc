/*
 * Shows the confirmation screen after a robot is added. start packs the robot name and webhook
 * into the launching Intent, and onCreate lays out the view and has initData read both back. The
 * name is styled inside a formatted sentence and the webhook is handed to a WebHookView. One
 * button returns to chat and another view is wired through GroupRobotHelper.
 */
package com.galvonex.robot.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.span.style.SpanBuilder;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.robot.help.GroupRobotHelper;
import com.galvonex.robot.widget.WebHookView;

/**
 * Description：机器人添加完成页
 */
public class RobotDoneActivity extends SwipeBackActivity {

    /**
     * Extra keys shared by start and initData; if either side changes alone, initData reads
     * nothing and the screen shows an empty name and no webhook.
     */
    private static final String NAME = "NAME";
    private static final String WEBHOOK = "WEBHOOK";

    public static void start(Context context, String name, String webhook) {
        Intent intent = new Intent(context, RobotDoneActivity.class);
        intent.putExtra(NAME, name);
        intent.putExtra(WEBHOOK, webhook);
        context.startActivity(intent);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.group_robot_done_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_robot_done);
        initActionBar(this);
        initData();
    }

    private void initData() {
        final TextView nameTV = findViewById(R.id.act_group_robot_done_name);
        String name = getIntent().getStringExtra(NAME);
        // A missing name becomes the empty string, so the formatting and lastIndexOf below always
        // get a non-null argument.
        if (name == null) {
            name = "";
        }
        final String txt = getString(R.string.group_robot_done_format_name, name);
        // The styled range runs from the last place the name appears to the end of the text. If
        // txt were "Added Bot" with name "Bot", index is 6 and the range is 6 to 9. An empty name
        // gives index equal to the length, so the range is empty and nothing is styled.
        final int index = txt.lastIndexOf(name);
        // highlight the robot name at the end of the text
        SpanBuilder.create(nameTV, txt)
                .setTextAppearance(R.style.RobotDoneNameStyle, index, txt.length())
                .build();


        //bind views
        final WebHookView webHookView = findViewById(R.id.act_group_robot_done_whv);
        webHookView.setWebHook(getIntent().getStringExtra(WEBHOOK));
        findViewById(R.id.act_group_robot_done_back_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener does not call finish(), so the done screen is left on the back
                // stack.
                ChatActivity.startChatActivity(RobotDoneActivity.this);
            }
        });

        GroupRobotHelper.bindHelpClick(findViewById(R.id.act_group_robot_done_config));
    }
}
