/*
 * Shows a member-selection screen in one of two modes chosen by intent extras: a picker that hands
 * the chosen person ids straight back, or a removal flow that asks for confirmation and has
 * RemoveGroupMemberViewModel remove the chosen members from a group. In picker mode the candidates
 * come from the "personIds" extra, which is looked up in the person cache and wrapped in a locally
 * built Group given to the view model. In removal mode the group id goes in through
 * putGroupIdExtra. The caller gets its result either directly from confirmDelete or through the
 * view model's result LiveData, which createViewModel observes.
 */
package com.galvonex.group.remove;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.widget.BottomSelectedLayout;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.abs.AbsSelectGroupMemberActivity;
import com.galvonex.group.abs.AbsSelectGroupMemberAdapter;
import com.galvonex.group.abs.NormalSelectedGroupMemberAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：移除群成员界面
 */
public class RemoveGroupMemberActivity extends AbsSelectGroupMemberActivity {
    /**
     * True only for intents built by createSelectIntent; then confirmDelete returns ids and
     * removes nothing.
     */
    private boolean selectOnly;
    /**
     * Defaults to true so the select-all control shows unless the intent turns it off.
     */
    private boolean showSelectAll = true;
    private RemoveGroupMemberViewModel viewModel;

    /**
     * Picker-mode intent: no group id is put in, the candidates are the given ids, and the chosen
     * ids come back under the same "personIds" key; a null list means createViewModel sets no
     * group.
     */
    public static Intent createSelectIntent(Context context, ArrayList<String> ids) {
        Intent intent = new Intent(context, RemoveGroupMemberActivity.class);
        intent.putExtra("selectOnly", true);
        intent.putExtra("showSelectAll", false);
        intent.putStringArrayListExtra("personIds", ids);
        return intent;
    }

    /**
     * Removal-mode intent: neither flag extra is set, so onCreate falls back to selectOnly false
     * and select-all shown.
     */
    public static void startForResult(Activity activity, String groupId, int code) {
        Intent intent = new Intent(activity, RemoveGroupMemberActivity.class);
        putGroupIdExtra(intent, groupId);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        titleBar.setTopTitle(R.string.delete_group_member);
    }

    @Override
    protected boolean isShowSelectAll() {
        return showSelectAll;
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        viewModel = RemoveGroupMemberViewModel.obtain(this);
        // Only picker-mode intents carry this extra; without it no group is set here.
        List<String> personIds = getIntent().getStringArrayListExtra("personIds");
        if (personIds != null) {
            List<PersonDetail> personList = PersonCacheHelper.getInstance().getMixedDetails(personIds);
            // A null lookup result becomes an empty list, so the group is still built, with no
            // participants.
            if (personList == null) personList = new ArrayList<>();
            boolean isExtGroup = false;
            // One id ending in AppConfig.extPersonSuffix is enough to mark the whole list
            // external, so the loop stops at the first match.
            for (int i = 0; i < personIds.size(); i++) {
                String uid = personIds.get(i);
                if (!TextUtils.isEmpty(uid) && uid.endsWith(AppConfig.extPersonSuffix)) {
                    //该群是外部群
                    isExtGroup = true;
                    break;
                }
            }

            Group group = new Group();
            group.paticipant = personList;
            // The id is the activity's class name, not a server group id, e.g.
            // "com.galvonex.group.remove.RemoveGroupMemberActivity", with "_ext" appended when an
            // external id was found.
            group.groupId = this.getClass().getName();

            if (isExtGroup) {
                group.groupId += "_ext";
            }

            viewModel.setGroup(group);
        }
        // Tied to this activity's lifecycle: when removeMembers succeeds, the posted intent
        // becomes the RESULT_OK data and the screen closes.
        viewModel.getResultLiveData().observe(this, new Observer<Intent>() {
            @Override
            public void onChanged(Intent intent) {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return viewModel;
    }

    @Override
    protected BottomSelectedLayout.ConfirmText createBottomConfig() {
        return new BottomSelectedLayout.ConfirmText(R.string.group_member_confirm_delete,
                R.string.group_member_confirm_delete_format);
    }

    @Override
    protected AbsSelectGroupMemberAdapter createAdapter(List<PersonDetail> mixedList) {
        return new NormalSelectedGroupMemberAdapter(this, mixedList);
    }

    @Override
    protected void confirmDelete(final List<PersonDetail> selectedList) {
        // Removal mode confirms in a dialog first; picker mode returns at once.
        if (!selectOnly) {
            String tip;
            // The tip names the first selected person, and for several also gives the count, e.g.
            // three picked gives the first name and 3; get(0) needs a non-empty list.
            if (selectedList.size() == 1) {
                tip = ResourceUtils.formatString(R.string.group_member_tip_delete, new Object[]{selectedList.get(0).name});
            } else {
                tip = ResourceUtils.formatString(R.string.group_member_tip_delete_mul, new Object[]{selectedList.get(0).name,
                        selectedList.size()});
            }
            DialogUtils.showConfirmDialog(this, getString(R.string.tip), tip,
                    getString(R.string.dialog_resend_cancle), null,
                    getString(R.string.sure), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            // Removal runs only on the "sure" button; the cancel button has no
                            // listener.
                            viewModel.removeMembers(selectedList);
                        }
                    });
        } else {
            ArrayList<String> result = new ArrayList<>();
            for (PersonDetail pd : selectedList) {
                // Null entries and empty ids are dropped, so the returned list can be shorter than
                // the selection, or empty.
                if (pd != null && !TextUtils.isEmpty(pd.id)) {
                    result.add(pd.id);
                }
            }
            Intent data = new Intent();
            data.putStringArrayListExtra("personIds", result);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are read before super.onCreate so they already hold their values during any
        // setup that runs inside it.
        selectOnly = getIntent().getBooleanExtra("selectOnly", false);
        showSelectAll = getIntent().getBooleanExtra("showSelectAll", true);
        super.onCreate(savedInstanceState);
    }
}
