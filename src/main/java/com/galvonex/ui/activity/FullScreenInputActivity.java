/*
 * Full-screen editor whose mention state lives in this activity. MentionMarkHelper's watcher reads
 * and replaces the mark blocks, contacts and name map through the provider methods at the end. A
 * single typed "@" in a group chat (chat type 2) starts the member picker, and the picked member
 * is inserted back as a mention. Send returns the text with a copy of the blocks, while close
 * returns nothing.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.at.AtMemberActivity;
import com.galvonex.im.MarkBlock;
import com.galvonex.im.MentionMarkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full-screen editor for a long chat message. Sending returns the text and its @-mention blocks
 * under "text" and "mark_blocks"; typing "@" in a group chat opens the member picker.
 */
public class FullScreenInputActivity extends SwipeBackActivity implements MentionMarkHelper.MarkBlockDataProvider {
    /**
     * Matches the member picker's result in onActivityResult.
     */
    private static final int REQ_CODE_AT = 1;
    private String groupId;
    private int chatType;
    private boolean atAllEnabled;
    private EditText inputText;
    private List<MarkBlock> markBlocks = new ArrayList<>();
    private List<PersonDetail> atContacts = new ArrayList<>();
    /**
     * Stays empty unless the chat is a group chat with a group id; in that case it is filled from
     * the group's participants in onCreate.
     */
    private Map<String, String> mentionNames = new HashMap<>();

    public static Intent createIntent(Context context, String groupId, int chatType, boolean atAllEnabled, String tag) {
        Intent intent = new Intent(context, FullScreenInputActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("chatType", chatType);
        intent.putExtra("atAllEnabled", atAllEnabled);
        intent.putExtra("tag", tag);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_full_screen_input);
        groupId = getIntent().getStringExtra("groupId");
        // Defaults to 0, which never opens the member picker.
        chatType = getIntent().getIntExtra("chatType", 0);
        atAllEnabled = getIntent().getBooleanExtra("atAllEnabled", false);
        String tag = getIntent().getStringExtra("tag");
        TextView tagView = findViewById(R.id.tv_full_input_tag);
        tagView.setText(tag);
        tagView.setVisibility(TextUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        inputText = findViewById(R.id.et_full_input);
        // Passes this activity as the provider, so the helper works on the fields below.
        MentionMarkHelper.bindMarkBlockWatcher(inputText, this);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires only when exactly one character was inserted and that character is "@".
                // Typing "@" after "hi " gives start 3, count 1 and "@" from there, so the picker
                // opens. Pasting "@ab" gives count 3 and is ignored.
                if (count == 1 && chatType == 2 && s.toString().substring(start).startsWith("@")) {
                    Intent intent = AtMemberActivity.createIntent(FullScreenInputActivity.this, groupId);
                    intent.putExtra("isEnterAtByHand", true);
                    startActivityForResult(intent, REQ_CODE_AT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.tv_full_input_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("text", inputText.getText().toString());
                // Copied into a new ArrayList because the extra needs that type and setMarkBlocks
                // may have swapped in another list.
                data.putParcelableArrayListExtra("mark_blocks", new ArrayList<>(markBlocks));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.iv_full_input_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as cancelled.
                finish();
            }
        });
        if (chatType == 2 && !TextUtils.isEmpty(groupId)) {
            // Builds the name-to-user-id map from the group's participants; getNameToUserIdMap
            // later hands it to the helper.
            mentionNames = MentionMarkHelper.collectPersons(groupId, XTMessageDataHelper.loadPaticipant(groupId), new HashMap<String, PersonDetail>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or missing data leaves the typed "@" as plain text.
        if (requestCode == REQ_CODE_AT && resultCode == RESULT_OK && data != null) {
            MentionMarkHelper.insertReplyAtContacts(inputText, this, data);
        }
    }

    @Override
    public List<MarkBlock> getMarkBlocks() {
        return markBlocks;
    }

    @Override
    public void setMarkBlocks(List<MarkBlock> markBlocks) {
        // The reference is replaced, so send copies whichever list was set last.
        this.markBlocks = markBlocks;
    }

    @Override
    public List<PersonDetail> getAtContacts() {
        return atContacts;
    }

    @Override
    public void setAtContacts(List<PersonDetail> atContacts) {
        this.atContacts = atContacts;
    }

    @Override
    public boolean isAtAllEnabled() {
        return atAllEnabled;
    }

    @Override
    public Map<String, String> getNameToUserIdMap() {
        return mentionNames;
    }
}
