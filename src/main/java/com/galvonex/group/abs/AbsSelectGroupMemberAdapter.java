package com.galvonex.group.abs;

import android.content.Context;
import android.view.View;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.ui.common.ContactInfoHolder;
import com.jgxxjs.yzj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Member rows with a check in front. The chosen members are the list handed to setSelectedList
 * (the bottom bar's list), so both always show the same choice. Members in the disabled list show
 * a grey check and cannot be chosen.
 */
public abstract class AbsSelectGroupMemberAdapter extends AbsGroupMemberAdapter {

    private List<PersonDetail> selectedList = new ArrayList<>();
    private List<String> disabledIds = new ArrayList<>();

    public AbsSelectGroupMemberAdapter(Context context, List<PersonDetail> data) {
        super(context, data);
    }

    public void setSelectedList(List<PersonDetail> selectedList) {
        this.selectedList = selectedList != null ? selectedList : new ArrayList<PersonDetail>();
        notifyDataSetChanged();
    }

    public List<PersonDetail> getSelectedList() {
        return selectedList;
    }

    public void setDisabledIds(List<String> disabledIds) {
        this.disabledIds = disabledIds != null ? disabledIds : new ArrayList<String>();
        notifyDataSetChanged();
    }

    public boolean isSelectable(PersonDetail person) {
        return person != null && !disabledIds.contains(person.id);
    }

    @Override
    protected void bindContactInfo(ViewHolder holder, ContactInfoHolder infoHolder) {
        infoHolder.setLeftCheckVisibility(View.VISIBLE);
        infoHolder.setRightArrowVisibility(View.GONE);
    }

    @Override
    protected void bindContactDetail(ViewHolder holder, ContactInfoHolder infoHolder, PersonDetail item, int position) {
        if (!isSelectable(item)) {
            infoHolder.setLeftCheckImageRes(R.drawable.common_select_check_disable);
        } else {
            infoHolder.setLeftCheckImageRes(selectedList.contains(item) ? R.drawable.common_select_check : R.drawable.common_select_uncheck);
        }
    }
}
