/*
 * Shows the user's sign-in reminders, drawing the local database copy first and then replacing it
 * with the server list. Edits go through SignRemindUtils.submitRemindOp with op 0 for add, 1 for
 * an on/off change and 2 for delete, and the results return through this activity's callback to
 * update both the adapter and the database. The adapter has a delete mode that the back key, the
 * left title button and the add buttons close before doing anything else. Reminders created or
 * edited in DAttendRemindEditActivity come back through onActivityResult under request code 4097.
 */
package com.galvonex.checkin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastHelper;
import com.galvonex.checkin.adapter.ReminderListAdapter;
import com.galvonex.checkin.data.database.DASignRemindHelper;
import com.galvonex.checkin.domain.SignRemindNewInfo;
import com.galvonex.checkin.utils.SignRemindUtils;

import java.util.ArrayList;
import java.util.List;

public class MobileSignReminderActivity extends SwipeBackActivity implements View.OnClickListener, ReminderListAdapter.RemindActionListener, SignRemindUtils.SignRemindCallback {

    private ReminderListAdapter reminderAdapter;

    private View emptyTipView;

    private View addButton;

    /**
     * The cached rows are shown at once so the list is not blank while the server call runs; the
     * empty tip is set from the adapter's count either way.
     */
    private void loadReminders() {
        List<SignRemindNewInfo> localInfos = DASignRemindHelper.getInstance().queryAll();
        if (!ResourceUtils.isEmpty(localInfos)) {
            reminderAdapter.setItems(localInfos);
        }

        setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);

        syncRemindersFromServer();
    }

    private void syncRemindersFromServer() {
        // A failure is ignored, so the cached rows stay on screen.
        SignRemindUtils.fetchRemindList(new SignRemindUtils.SignRemindCallback() {
            @Override
            public void onRemindFailure(int remindOp, SignRemindNewInfo info, String reason) {
            }

            @Override
            public void onRemindSuccess(int remindOp, SignRemindNewInfo info, List<SignRemindNewInfo> remindInfos) {
                // An empty server list clears the cache and the screen; the default reminders are
                // created only the first time, guarded by the TeamPrefs flag.
                if (ResourceUtils.isEmpty(remindInfos)) {
                    DASignRemindHelper.getInstance().deleteAll();
                    reminderAdapter.setItems(new ArrayList<SignRemindNewInfo>());
                    setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);
                    if (!TeamPrefs.hasCreatedDefaultReminders()) {
                        TeamPrefs.setCreateDefaultReminders(true);
                        SignRemindUtils.resetDefaultReminds(MobileSignReminderActivity.this);
                    }
                } else {
                    // A non-empty list counts as having reminders, so the flag is set and defaults
                    // are never created afterwards; the cache is wiped and refilled with the
                    // server list.
                    TeamPrefs.setCreateDefaultReminders(true);
                    reminderAdapter.setItems(remindInfos);
                    setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);
                    DASignRemindHelper.getInstance().deleteAll();
                    DASignRemindHelper.getInstance().bulkInsert(remindInfos);
                }
            }
        });
    }


    /**
     * The add action first closes delete mode, so a second tap is needed to open the editor.
     */
    private void onAddReminderClicked() {
        if (reminderAdapter.isDeleteMode()) {
            reminderAdapter.setDeleteMode(false);
        } else {
            // A null info and false open the editor for a new reminder.
            DAttendRemindEditActivity.start(this, null, false);
        }
    }

    private void setEmptyTipVisible(boolean visible) {
        emptyTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        RecyclerView remindList = (RecyclerView) findViewById(R.id.remindListRV);
        emptyTipView = findViewById(R.id.rl_empty_tip);
        addButton = findViewById(R.id.newCreateReminderBtn);

        remindList.setLayoutManager(new LinearLayoutManager(this));
        reminderAdapter = new ReminderListAdapter(this);
        remindList.setAdapter(reminderAdapter);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTextColor(R.color.fc1);
        titleBar.setTopTitle(R.string.checkin_sign_reminder_title);
        titleBar.setRightBtnIcon(R.drawable.ic_black_add);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddReminderClicked();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderAdapter.isDeleteMode()) {
                    reminderAdapter.setDeleteMode(false);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * A failed add is dropped without a message; for a failed on/off change the state is flipped
     * back and saved, so the switch returns to its former position.
     */
    @Override
    public void onRemindFailure(int remindOp, SignRemindNewInfo info, String reason) {
        if (remindOp == 0) {
            return;
        }
        ToastHelper.showMessage(MelvenixApplication.getContext(), reason);
        if (remindOp == 1) {
            info.setRemind(!info.isRemind());
            reminderAdapter.updateRemind(info);
            DASignRemindHelper.getInstance().bulkInsert(info);
        }
    }

    /**
     * Adds and updates drop through to the bulkInsert at the end, which saves the single item;
     * deletes remove it from the database and the adapter and return, and unknown ops change
     * nothing.
     */
    @Override
    public void onRemindSuccess(int remindOp, SignRemindNewInfo info, List<SignRemindNewInfo> remindInfos) {
        if (remindOp == 0) {
            reminderAdapter.addRemind(info);
            setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);
        } else if (remindOp == 1) {
            reminderAdapter.updateRemind(info);
        } else if (remindOp == 2) {
            DASignRemindHelper.getInstance().deleteSignRemindInfo(info);
            reminderAdapter.removeRemind(info);
            setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);
            return;
        } else {
            return;
        }
        DASignRemindHelper.getInstance().bulkInsert(info);
    }

    @Override
    public void onRemindClick(SignRemindNewInfo info) {
        DAttendRemindEditActivity.start(this, info, true);
    }

    @Override
    public void onRemindDelete(SignRemindNewInfo info) {
        // Op 2 is delete; the result arrives in onRemindSuccess or onRemindFailure above.
        SignRemindUtils.submitRemindOp(info, 2, this);
    }

    @Override
    public void onRemindStateChange(SignRemindNewInfo info) {
        // Op 1 is an on/off change; on failure the flip is undone in onRemindFailure.
        SignRemindUtils.submitRemindOp(info, 1, this);
    }

    /**
     * Only add (0) and update (1) results from request 4097 are applied, and only to the adapter;
     * nothing is written to the database here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        SignRemindNewInfo info = data.getParcelableExtra("reminder_op_info");
        if (info == null) {
            return;
        }
        int remindOp = data.getIntExtra("reminder_op_type", -1);
        if (remindOp == -1) {
            return;
        }
        if (requestCode != 4097 || resultCode != RESULT_OK) {
            return;
        }
        if (remindOp == 0) {
            reminderAdapter.addRemind(info);
            setEmptyTipVisible(reminderAdapter.getItemCount() <= 0);
        } else if (remindOp == 1) {
            reminderAdapter.updateRemind(info);
        }
    }

    /**
     * Back first closes delete mode, the same rule the left title button follows.
     */
    @Override
    public void onBackPressed() {
        if (reminderAdapter.isDeleteMode()) {
            reminderAdapter.setDeleteMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            onAddReminderClicked();
        }
    }

    /**
     * initViews creates the adapter that loadReminders fills, so it must run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_sign_reminder);

        bindTitleBar(this);
        initViews();
        loadReminders();
    }

}
