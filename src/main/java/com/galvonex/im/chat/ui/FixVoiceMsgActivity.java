/*
 * Lets the user edit a voice message's recognised text and hands the edited text back to the
 * starting screen as an activity result. onCreate reads the message and fills the input; the title
 * bar's send button, set up in onPreCreateLayout, reads both fields and closes with RESULT_OK,
 * while leaving any other way sets no OK result.
 */
package com.galvonex.im.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * Corrects the text recognised from a voice message ("msg" extra). Sending returns the message as
 * "msg" and the corrected text as "content"; the chat then sends the message again with that text.
 */
public class FixVoiceMsgActivity extends SwipeBackActivity {

    private EditText contentInput;
    private RecMessageItem message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_fix_voice_msg);
        initActionBar(this);
        // Any serializable that is not a RecMessageItem fails this cast; a missing extra leaves
        // message null, and the send button then does nothing.
        message = (RecMessageItem) getIntent().getSerializableExtra("msg");
        contentInput = findViewById(R.id.et_fix_voice_content);
        // The input is prefilled only for a voice message with recognised text; otherwise it
        // starts empty.
        if (message instanceof VoiceMsgEntity && !TextUtils.isEmpty(((VoiceMsgEntity) message).recognizedText)) {
            contentInput.setText(((VoiceMsgEntity) message).recognizedText);
            // Puts the cursor after the prefilled text so typing continues it.
            contentInput.setSelection(contentInput.getText().length());
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.im_fix_voice_title);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.im_forward_send);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text of only spaces counts as empty and sending does nothing.
                String content = contentInput.getText().toString().trim();
                if (message == null || TextUtils.isEmpty(content)) {
                    return;
                }
                Intent data = new Intent();
                data.putExtra("msg", message);
                data.putExtra("content", content);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
