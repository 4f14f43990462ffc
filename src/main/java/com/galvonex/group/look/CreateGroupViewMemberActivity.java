/*
 * Shows the members of a group that is still being assembled, built from the person ids passed in
 * the launch intent rather than from a stored group. newIntent stores the id list under
 * "personIds", which both onPreCreateLayout and createViewModel read again. onPreCreateLayout uses
 * it for the title count. createViewModel looks up cached person details for the ids and wraps
 * them in an in-memory Group. It then hands that group to a view model whose callback places the
 * current user first under the administrator label. Tapping a row opens that person's info page.
 */
package com.galvonex.group.look;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.group.abs.AbsGroupMemberActivity;
import com.galvonex.group.abs.AbsGroupMemberAdapter;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupViewMemberActivity extends AbsGroupMemberActivity {
    /**
     * Both binding hooks are empty, so rows show only what the base adapter draws, with no extra
     * info or detail.
     */
    static class Adapter extends AbsGroupMemberAdapter {
        public Adapter(Context context) {
            super(context);
        }

        public Adapter(Context context, List<PersonDetail> data) {
            super(context, data);
        }

        @Override
        protected void bindContactInfo(ViewHolder holder, ContactInfoHolder infoHolder) {

        }

        @Override
        protected void bindContactDetail(ViewHolder holder, ContactInfoHolder infoHolder, PersonDetail item, int position) {

        }
    }

    /**
     * The base view model obtains its callback from createCallback, and this override returns the
     * one given to setMemberListener when one has been set, falling back to the base default
     * otherwise.
     */
    static class CreateGroupViewModel extends AbsGroupMemberViewModel {
        private MemberCallback memberListener;

        public CreateGroupViewModel(Application application) {
            super(application);
        }

        @Override
        protected MemberCallback createCallback() {
            return memberListener == null ? super.createCallback() : memberListener;
        }

        public void setMemberListener(MemberCallback memberListener) {
            this.memberListener = memberListener;
        }
    }

    public static Intent newIntent(Context context, ArrayList<String> ids) {
        Intent intent = new Intent(context, CreateGroupViewMemberActivity.class);
        intent.putExtra("personIds", ids);
        return intent;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        List<String> ids = getIntent().getStringArrayListExtra("personIds");
        if (ids == null) {
            ids = new ArrayList<>();
        }
        // The count adds one for the current user, who is not among the ids but is inserted by
        // onSorted; for example, three ids give a title count of four.
        titleBar.setTopTitle(ResourceUtils.getFormattedString(R.string.group_member_format_count, new Object[]{ids.size() + 1}));
    }

    @Override
    protected AbsGroupMemberViewModel createViewModel() {
        // A missing extra is treated as an empty list, so the group gets no participants and the
        // title shows a count of one.
        List<String> ids = getIntent().getStringArrayListExtra("personIds");
        if (ids == null) {
            ids = new ArrayList<>();
        }
        List<PersonDetail> persons = PersonCacheHelper.getInstance().getMixedDetails(ids);
        if (persons == null) {
            persons = new ArrayList<>();
        }
        // Any external contact among the ids marks the group as external
        boolean extGroup = false;
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            // Null or empty ids are skipped, and the scan stops at the first id ending in the
            // external suffix.
            if (!TextUtils.isEmpty(id) && id.endsWith(AppConfig.extSuffix)) {
                extGroup = true;
                break;
            }
        }
        // This group exists only in memory for display; its participants are the cached details,
        // not data loaded from a group record.
        Group extraGroup = new Group();
        extraGroup.paticipant = persons;
        // The id is this class's name, with "_ext" appended when any id is external, e.g.
        // "com.galvonex.group.look.CreateGroupViewMemberActivity_ext".
        extraGroup.groupId = this.getClass().getName();
        if (extGroup) {
            extraGroup.groupId += "_" + "ext";
        }
        CreateGroupViewModel viewModel = new CreateGroupViewModel(getApplication());
        viewModel.setGroup(extraGroup);
        // The callback excludes nobody and adds no members in fillMembers, so the list is just the
        // cached persons plus the current user inserted after sorting.
        viewModel.setMemberListener(new AbsGroupMemberViewModel.MemberCallback() {
            @Override
            public boolean isExcluded(PersonDetail member) {
                return false;
            }

            @Override
            public void fillMembers(Group group, List<PersonDetail> result) {

            }

            @Override
            public void onSorted(List<PersonDetail> result) {
                PersonDetail administrator = Me.get().getMe();
                // The administrator label is set after sorting and the user is inserted at index
                // 0, so the current user heads the list regardless of name order.
                administrator.sortLetter = getString(R.string.administrator);
                result.add(0, administrator);
            }
        });
        return viewModel;
    }

    @Override
    protected AbsGroupMemberAdapter createAdapter(List<PersonDetail> data) {
        Adapter adapter = new Adapter(this, data);
        adapter.setItemClickListener(new AbsGroupMemberAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PersonDetail person, int layout, int position) {
                // The linked-space flag is always false here, unlike the existing-group screen,
                // which reads it from its intent.
                ActivityIntentTools.openPersonInfoLinked(CreateGroupViewMemberActivity.this, person, false);
            }
        });
        return adapter;
    }
}
