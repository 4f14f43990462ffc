/*
 * Adapter for a read-only member list: each row hides its check box and right arrow, no detail
 * binding is added, and clicks go to the listener the activity sets.
 */
package com.galvonex.group.look;

import android.content.Context;
import android.view.View;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.group.abs.AbsGroupMemberAdapter;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class LookGroupMemberAdapter extends AbsGroupMemberAdapter {
    public LookGroupMemberAdapter(Context context, List<PersonDetail> data) {
        super(context, data);
    }

    @Override
    protected void bindContactDetail(ViewHolder holder, ContactInfoHolder infoHolder, PersonDetail item, int position) {

    }

    @Override
    protected void bindContactInfo(ViewHolder holder, ContactInfoHolder infoHolder) {
        infoHolder.setLeftCheckVisibility(View.GONE);
        infoHolder.setRightArrowVisibility(View.GONE);
    }
}
