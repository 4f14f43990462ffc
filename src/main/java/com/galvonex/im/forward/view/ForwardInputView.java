/*
 * Builds the bottom bar of the forward detail screen: an extra-message field plus cancel and send
 * buttons, inflated into a given parent. initView must run before any method that touches these
 * views. Clicks go to the ForwardDetailCallback given to setCallback: cancel calls onRetry, and
 * send passes the typed text to onShowToast. A text watcher keeps the field at no more than
 * maxTextLength characters.
 */
package com.galvonex.im.forward.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.im.forward.contract.ForwardDetailCallback;
import com.galvonex.im.forward.contract.ForwardDetailView;

public class ForwardInputView implements View.OnClickListener, ForwardDetailView {
    private EditText extraTextEdit;
    private View cancelButton, sendButton;
    private ForwardDetailCallback listener;
    /**
     * 允许输入的文本长度
     */
    private int maxTextLength = 2000;

    @Override
    public void initView(Context context, FrameLayout parentLayout) {
        // With attachToRoot true, inflate returns the parent, so the lookups below search the
        // whole parent layout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.forward_double_button, parentLayout, true);
        sendButton = rootView.findViewById(R.id.send);
        cancelButton = rootView.findViewById(R.id.cancel);
        extraTextEdit = rootView.findViewById(R.id.extra_forward_text);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // mTextWatcher is a field initializer, so it already exists when initView runs.
        extraTextEdit.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void setCallback(ForwardDetailCallback callback) {
        this.listener = callback;
    }

    @Override
    public View getContentView() {
        // Returns the send button itself, not a container view.
        return sendButton;
    }

    @Override
    public void setBackVisible(boolean visible) {
        // Despite the name, this enables or disables the text field and hides nothing.
        extraTextEdit.setEnabled(visible);
    }

    @Override
    public View getBackView() {
        return cancelButton;
    }

    @Override
    public void onClick(View v) {
        // A click with no callback set does nothing.
        switch (v.getId()) {
            case R.id.cancel:
                if (listener != null)
                    listener.onRetry();
                break;
            case R.id.send:
                if (listener != null)
                    listener.onShowToast(extraTextEdit.getEditableText().toString());
                break;
        }
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = extraTextEdit.getText();
            // Example: pasting 30 characters into 1990 gives 2020 > 2000. The text is cut to its
            // first 2000 characters, which drops the tail, not necessarily the pasted part. The
            // cursor at 2020 is clamped to 2000.
            if (editable.length() > maxTextLength) {// 如果大于maxTextLength字
                ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.forward_extra_max_limit));
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                // 截取新字符串
                String newStr = str.substring(0, maxTextLength);
                // setText fires onTextChanged again, but the length is now 2000, so the check
                // fails and there is no loop.
                extraTextEdit.setText(newStr);
                // The text is re-read so that the length and selection below apply to the text
                // just set.
                editable = extraTextEdit.getText();

                // 新字符串的长度
                int newLen = editable.length();
                // 旧光标位置超过字符串长度
                if (selEndIndex > newLen) {
                    selEndIndex = editable.length();
                }
                // 设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
