/*
 * Collects a four-digit code from an on-screen number pad and hands it to a presenter, then shows
 * what the presenter reports back. Key presses reach input(), which edits the code, redraws the
 * four boxes and asks the presenter to validate once four digits are in. The presenter answers
 * through the view callbacks: members loaded (the pad gives way to a member grid), the group
 * owner's name, a ready group (the chat opens and the screen closes), or an error that clears the
 * code. The enter button starts the session, and leaving the screen stops the heartbeat and aborts
 * the session.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.utils.dialog.DialogUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Face-to-face group: people nearby type the same four digits, see who has joined, and enter one
 * group together.
 */
public class F2FCreateGroupActivity extends SwipeBackActivity implements F2FCreateContract.F2FCreateView {
    private static final int CODE_LENGTH = 4;
    private F2FCreateContract.F2FCreatePresenter presenter;
    private TextView[] codeViews;
    private TextView tipView;
    private View keyboardLayout;
    private View membersLayout;
    private ArrayAdapter<String> membersAdapter;
    private TextView enterButton;
    private V9LoadingDialog loadingDialog;
    private String code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_f2f_create_group);
        initActionBar(this);
        mTitleBar.setTopTitle(R.string.f2f_create_group_title);
        // Boxes in left-to-right order; input() fills box i from the code's i-th character, so
        // there must be exactly CODE_LENGTH of them.
        codeViews = new TextView[]{findViewById(R.id.tv_f2f_code_1), findViewById(R.id.tv_f2f_code_2),
                findViewById(R.id.tv_f2f_code_3), findViewById(R.id.tv_f2f_code_4)};
        tipView = findViewById(R.id.tv_f2f_tip);
        keyboardLayout = findViewById(R.id.ll_f2f_keyboard);
        membersLayout = findViewById(R.id.ll_f2f_members);
        GridView keyboard = findViewById(R.id.gv_f2f_keyboard);
        KeyBoardAdapter keyBoardAdapter = new KeyBoardAdapter(this);
        keyboard.setAdapter(keyBoardAdapter);
        membersAdapter = new ArrayAdapter<>(this, R.layout.item_f2f_member, R.id.tv_f2f_member_name, new ArrayList<String>());
        ((GridView) findViewById(R.id.gv_f2f_members)).setAdapter(membersAdapter);
        enterButton = findViewById(R.id.btn_f2f_enter);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is read when the tap happens, so it only has to be set before the
                // first tap, not before this listener is made.
                presenter.startSession();
            }
        });
        // presenter stays null until this call, so bindKeyboard and anything else that uses it
        // must come after it.
        setPresenter(new F2FCreatePresenterImpl(this));
        presenter.bindKeyboard(keyBoardAdapter);
        // code is still empty here, so the input("") inside resetView only draws blank boxes and
        // does not reach validateCode.
        resetView();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so a session still in progress is ended when the screen
        // goes; after onGroupReady the heartbeat is stopped a second time here.
        presenter.stopHeartbeat();
        presenter.abortSession();
        super.onDestroy();
    }

    @Override
    public void setPresenter(F2FCreateContract.F2FCreatePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void input(String text) {
        // Example: code "12" plus "3" gives "123", and the boxes show 1, 2, 3 and a blank;
        // "delete" on "" leaves it empty. A digit typed when four are already in is dropped.
        if ("delete".equals(text)) {
            if (code.length() > 0) {
                code = code.substring(0, code.length() - 1);
            }
        } else if (code.length() < CODE_LENGTH) {
            code += text;
        }
        for (int i = 0; i < CODE_LENGTH; i++) {
            codeViews[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
        }
        // Checked after every call, so while the code is full each further non-delete key asks the
        // presenter to validate the same code again.
        if (code.length() == CODE_LENGTH) {
            presenter.validateCode(code);
        }
    }

    @Override
    public void onPersonsLoaded(List<PersonDetail> persons) {
        // The member grid takes the pad's place; clearing the adapter first means each call
        // replaces the list rather than adding to it.
        keyboardLayout.setVisibility(View.GONE);
        membersLayout.setVisibility(View.VISIBLE);
        membersAdapter.clear();
        for (PersonDetail person : persons) {
            membersAdapter.add(person.name);
        }
    }

    @Override
    public void onUserNameResolved(boolean isGroupCreator, String userName) {
        // With no owner name the generic join tip is shown, otherwise the tip names the owner; the
        // button reads enter for the creator and join for others.
        if (TextUtils.isEmpty(userName)) {
            tipView.setText(R.string.f2f_tip_members_join);
        } else {
            tipView.setText(ResourceUtils.getString(R.string.f2f_tip_group_of, userName));
        }
        enterButton.setText(isGroupCreator ? R.string.f2f_enter_group : R.string.f2f_join_group);
    }

    @Override
    public void onGroupReady(Group group, boolean isCreator) {
        presenter.stopHeartbeat();
        // The heartbeat is stopped before the chat opens, and finish() closes this screen so back
        // does not return to the code pad.
        ActivityIntentTools.openChatByGroupId(this, group.groupId);
        finish();
    }

    @Override
    public void resetView() {
        code = "";
        // input("") adds nothing to the code and only redraws the four boxes, here as blanks.
        input("");
        keyboardLayout.setVisibility(View.VISIBLE);
        membersLayout.setVisibility(View.GONE);
        tipView.setText(R.string.f2f_tip_input_code);
    }

    @Override
    public void showWeakCodeError() {
        ToastUtils2.showToast(this, ResourceUtils.getString(R.string.f2f_code_too_simple));
        code = "";
        input("");
    }

    @Override
    public void showLocationError() {
        tipView.setText(R.string.f2f_location_error);
    }

    @Override
    public void showCodeError() {
        code = "";
        input("");
    }

    @Override
    public void showLocationFailure(int reason) {
        ToastUtils2.showToast(this, ResourceUtils.getString(R.string.f2f_location_failed, reason));
    }

    @Override
    public void showLoading(String message) {
        // The dialog is built once, with the message of the first call; later calls show that same
        // dialog again.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, message);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError(String error) {
        ToastUtils2.showToast(this, error);
    }
}
