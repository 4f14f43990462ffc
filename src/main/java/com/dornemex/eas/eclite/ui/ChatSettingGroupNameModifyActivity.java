/*
 * Edits one of two values, chosen by the "biz" extra. For "nickname" it edits the user's nickname
 * in a group, saves it through a network request and stores it locally on success. Otherwise it
 * edits a group name and returns it to the caller in the "groupname" result extra. The nickname is
 * shown without the user's name prefix, which prefixView displays separately and saveNickname adds
 * back. The title bar's right button routes to the matching save method, and every finish plays
 * the slide-out animation.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.JSONRequest;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.dialog.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群名称修改界面
 */

public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {

    EditText nameEditor;
    private View clearButton;
    /**
     * Read from the extras in onCreate before initActionBar is called. onPreCreateLayout and the
     * save button both branch on it, and any value other than "nickname" means group-name mode.
     */
    private String bizType;
    private TextView prefixView;
    /**
     * Set only in nickname mode; saveNickname and prefixView use it.
     */
    private String nicknamePrefix;
    /**
     * Set only in nickname mode; it keys both the network request and the local nickname store.
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_setting_groupname_editor_activity);
        Bundle bundle = getIntent().getExtras();
        String groupName = bundle.getString("groupname");
        bizType = bundle.getString("biz");
        convertActivityFromTranslucent(this);
        initActionBar(this);
        nameEditor = (EditText) findViewById(R.id.group_name_editor);


        if ("nickname".equals(bizType)) {
            groupId = bundle.getString("groupId");
            Me me = Me.get();
            // Stored nicknames carry the user's name plus "-" as a prefix. For name "A", the
            // stored value "A-x" is shown as "x". Only a leading occurrence of the prefix is
            // removed.
            nicknamePrefix = me.getMe().name + "-";
            // onNicknameUpdated derives the person id the same way, so a saved value is read back
            // under the same key.
            String nickname = GroupNicknameStore.getNicknameByGroupIdPersonId(groupId, me.getPersonIdOrExtId(ChatIdUtils.endsWithSuffix(groupId)));
            if (nickname != null && nickname.startsWith(nicknamePrefix)) {
                nickname = nickname.substring(nicknamePrefix.length());
            }
            nameEditor.setText(nickname);
        } else {
            nameEditor.setText(groupName);
        }

        // After 200 ms the cursor moves to the end of the text, and the keyboard is requested only
        // if the editor actually took focus.
        nameEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String text = nameEditor.getText().toString();
                nameEditor.setSelection(text.length());

                if (nameEditor.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameEditor, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
        // Added after the initial setText, so loading the existing name does not fire it.
        // clearButton is looked up below, before any user edit can reach this callback.
        nameEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = nameEditor.getText().toString();
                if (text == null || text.length() <= 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton = findViewById(R.id.search_header_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.GONE);
                // Clearing the text also fires onTextChanged, which keeps the button hidden.
                nameEditor.setText("");
            }
        });

        prefixView = (TextView) findViewById(R.id.tv_nickname_prefix);
        if ("nickname".equals(bizType)) {
            prefixView.setText(nicknamePrefix);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        if ("nickname".equals(bizType)) {
            titleBar.setTopTitle(R.string.group_nickname_list_title);
        } else {
            titleBar.setTopTitle(R.string.ext_522);
        }
        titleBar.setRightBtnText(getString(R.string.ext_523));
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("nickname".equals(bizType)) {
                    saveNickname();
                } else {
                    saveGroupName();
                }
            }
        });


    }

    private void saveGroupName() {
        // Whitespace-only names are rejected with a dialog, but an accepted name is returned
        // untrimmed: "  ab " comes back as "  ab ".
        if (StringUtils2.isEmpty(nameEditor.getText().toString().trim())) {//空格判断
            DialogUtils.showConfirmDialog(this, null, getString(R.string.ext_524), getString(R.string.sure), null);
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("groupname", nameEditor.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void saveNickname() {
        String nickname = nameEditor.getText().toString().trim();
        if (nickname == null) {
            nickname = "";
        }

        // Only a non-empty entry gets the prefix. With prefix "A-", input " x " is sent as "A-x",
        // while an empty entry is sent as an empty string.
        if (!TextUtils.isEmpty(nickname)) {
            nickname = nicknamePrefix + nickname;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("groupId", groupId);
            json.put("nickName", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured for the callback so that the local store receives exactly the value that was
        // sent.
        final String finalNickname = nickname;
        NetworkManager.getInstance().execute(new JSONRequest("xuntong/ecLite/convers/group/updateNickName.action", json.toString(), new Response.ResponseCallback() {

            @Override
            protected void onError(NetworkException e) {
                // On failure the screen stays open and the error is shown in a toast.
                Toast.makeText(ChatSettingGroupNameModifyActivity.this, e.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Object data) {
                // The response data is cast to String, but onNicknameUpdated does not use it.
                onNicknameUpdated((String) data);
            }

            protected void onNicknameUpdated(String json) {
                Me me = Me.get();
                String pid = me.getPersonIdOrExtId(ChatIdUtils.endsWithSuffix(groupId));
                // Stores the sent value with its prefix, which onCreate strips again the next time
                // the screen opens.
                GroupNicknameStore.upsert(null, groupId, pid, finalNickname);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }));
    }

    @Override
    public void finish() {
        // Applies to every exit, including the one after a save.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_out_to_right);
    }
}
