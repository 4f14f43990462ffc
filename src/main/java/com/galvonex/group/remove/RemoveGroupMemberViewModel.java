/*
 * Keeps the group being edited and removes members through GroupMemberHelper, reporting success as
 * a result intent on a LiveData that the activity observes. The removal result carries
 * "isDeleteMember" and the group id under "groupChangeId".
 */
package com.galvonex.group.remove;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.abs.AbsGroupMemberViewModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Description：移除群成员ViewModel
 */
public class RemoveGroupMemberViewModel extends AbsGroupMemberViewModel {

    private com.galvonex.group.look.GroupMemberHelper memberManager;
    private MutableLiveData<Intent> resultLiveData;

    public RemoveGroupMemberViewModel(Application application) {
        super(application);
        resultLiveData = new MutableLiveData<>();
        memberManager = new com.galvonex.group.look.GroupMemberHelper(application);
    }

    /**
     * Scoped to the activity, so repeated calls from the same activity return the same instance
     * and keep the group set earlier.
     */
    public static RemoveGroupMemberViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RemoveGroupMemberViewModel.class);
    }

    public MutableLiveData<Intent> getResultLiveData() {
        return resultLiveData;
    }

    void removeMembers(List<PersonDetail> selectedList) {
        // The set collapses duplicate ids, e.g. two entries for one person send one id; null ids
        // are not filtered out.
        Set<String> ids = new HashSet<>();
        for (PersonDetail pd : selectedList) {
            ids.add(pd.id);
        }
        // The group id is read from the current group both when the request starts and again when
        // the callback runs; only the deleted callback posts a result.
        memberManager.removeMembers(getGroup().groupId, ids, new com.galvonex.group.look.GroupMemberHelper.MemberDeleteCallback() {
            @Override
            public void onMemberDeleted() {
                Intent intent = new Intent();
                intent.putExtra("isDeleteMember", true);
                intent.putExtra("groupChangeId", getGroup().groupId);
                resultLiveData.setValue(intent);
            }
        });
    }
}
