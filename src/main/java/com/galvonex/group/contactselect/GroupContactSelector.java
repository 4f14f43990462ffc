package com.galvonex.group.contactselect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornemex.eas.eclite.model.Group;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;

/**
 * Opens the contact picker to add people to a group. The picker returns the chosen ids as
 * "personId" (and the persons as "intent_from_selectReplyContact_addGroupUsers"), which
 * GroupMemberHelper reads.
 */
public final class GroupContactSelector {

    /**
     * The title of the administrators' section in member lists (read once, on first use).
     */
    public static final class AdminTitleHolder {
        public static final String administratorTitle = ResourceUtils.getString(R.string.administrator);

        private AdminTitleHolder() {
        }
    }

    private GroupContactSelector() {
    }

    /**
     * extGroup lets the picker offer external contacts too.
     */
    public static void startSelectActivity(Activity activity, Group group, int requestCode, boolean extGroup) {
        if (activity == null || group == null) {
            return;
        }
        Intent intent = new Intent(activity, PersonContactsSelectActivity.class);
        // The picker reads the group from the shared holder, not from the intent.
        ObjectHolder2.getInstance().setObject(group);
        intent.putExtra("intent_extra_groupid", group.groupId);
        intent.putExtra("intent_extra_extfriend", extGroup);
        intent.putExtra("is_from_chatsetting_and_ext_group", group.isExtGroup());
        intent.putExtra("intent_extra_from_chatting", true);
        intent.putExtra("is_from_create_groupchat", true);
        intent.putExtra("is_from_group_add_persons", true);
        intent.putExtra("is_show_ext_recent_list_without_me", true);
        intent.putExtra("grouplist", "add");
        Bundle bundle = new Bundle();
        PersonContactResultBackType back = new PersonContactResultBackType();
        back.setNeedSelectPersonId(true);
        bundle.putSerializable("personcontactselect_needresult_type", back);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
