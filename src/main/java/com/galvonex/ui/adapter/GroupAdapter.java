/*
 * Binds each Group into a reusable CommonListItem row with its name, avatar, last message, class
 * tag and pinned marker. When the list is in selection mode, the row also gets a check mark. The
 * selection flag is fixed at construction, so check visibility is set once per created holder,
 * while the checked image is refreshed on every bind from the shared selectedPersons list.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.im.group.FoldedGroupType;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class GroupAdapter extends CommonAdapter<Group> {
    private List<PersonDetail> selectedPersons;
    private boolean selectable;

    public GroupAdapter(Context context, List<Group> list,
                        List<PersonDetail> selectedPersons, boolean selectable) {
        super(context, R.layout.item_group, list);
        this.selectedPersons = selectedPersons;
        this.selectable = selectable;
    }

    @Override
    public void onViewHolderCreated(ViewHolder viewHolder, View itemView) {
        super.onViewHolderCreated(viewHolder, itemView);
        CommonListItem commonListItem = (CommonListItem) viewHolder.getView(R.id.item_group_cli);
        // Done here rather than in convert because selectable cannot change after construction.
        commonListItem.getContactInfoHolder().setLeftCheckVisibility(selectable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void convert(ViewHolder viewHolder, Group item, int position) {
        CommonListItem commonListItem = (CommonListItem) viewHolder.getView(R.id.item_group_cli);
        ContactInfoHolder contactHolder = commonListItem.getContactInfoHolder();
        PersonDetail person = GroupSelectAdapter.toPersonDetail(item);
        contactHolder.setFirstLineTextOrEmpty(item.groupName);
        // Groups for which isInventGroup is true take their icon from the FoldedGroupType matched
        // by groupId; all others fall back to the generic people image.
        contactHolder.bindGroupAvatar(item, item.isInventGroup() ?
                FoldedGroupType.findByKey(item.groupId).getIconResId() : R.drawable.common_img_people);
        contactHolder.bindLastMessage(item);

        // Cleared on every bind because a recycled row may still carry drawables from the previous
        // group.
        contactHolder.clearFirstLineDrawables();
        contactHolder.setGroupTypeTag(item.isGroupClassEmpty() ? "" : item.groupClass, item.isExtGroup());
        contactHolder.setTopAvatarVisibility(item.isTop() ? View.VISIBLE : View.GONE);
        if (selectable) {
            // Membership uses List.contains, so it depends on PersonDetail.equals matching the
            // person built from this group by toPersonDetail.
            contactHolder.setLeftCheckImageRes(selectedPersons.contains(person)
                    ? R.drawable.common_select_check
                    : R.drawable.common_select_uncheck);
        }
    }

}
