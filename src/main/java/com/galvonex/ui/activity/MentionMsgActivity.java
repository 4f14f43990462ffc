/*
 * Lists the messages passed in the mentionMsgs extra and returns the tapped one's msgId to the
 * caller as an OK result. Every finish runs through the overridden finish(), which plays a
 * top-to-bottom animation.
 */
package com.galvonex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.ui.adapter.MentionMsgAdapter;

import java.util.ArrayList;
import java.util.List;

public class MentionMsgActivity extends SwipeBackActivity {

    private RecyclerView mRecyclerView;

    private MentionMsgAdapter adapter;

    private List<RecMessageItem> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mention_msg);
        initActionBar(this);
        // Must run before initViews, because the adapter is built from messages.
        loadMessages();
        initViews();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle("");
        mTitleBar.setLeftBtnText(getString(R.string.ext_242));
        mTitleBar.setTopLeftClickListener(null);
    }

    private void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new MentionMsgAdapter(this, messages);
        mRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MentionMsgAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecMessageItem recMessageItem) {
                Intent intent= new Intent();
                intent.putExtra("msgId", recMessageItem.msgId);
                // Only the msgId travels back in the result intent, not the message itself.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finishWithAnim(R.anim.top_to_bottom_in, R.anim.top_to_bottom_out);
    }

    private void loadMessages() {
        // The extra must be an ArrayList or absent; any other type throws ClassCastException. When
        // the extra is absent, the adapter receives null.
        messages = (ArrayList<RecMessageItem>) getIntent().getSerializableExtra("mentionMsgs");
    }
}
