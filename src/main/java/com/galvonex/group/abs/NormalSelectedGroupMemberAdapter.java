package com.galvonex.group.abs;

import android.content.Context;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * The plain select adapter: every member row has its check and nothing more.
 */
public class NormalSelectedGroupMemberAdapter extends AbsSelectGroupMemberAdapter {

    public NormalSelectedGroupMemberAdapter(Context context, List<PersonDetail> data) {
        super(context, data);
    }
}
