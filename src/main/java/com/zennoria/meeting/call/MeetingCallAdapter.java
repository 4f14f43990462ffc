/*
 * Binds each MeetingCallBean to one meeting_call_item row, setting only the label text from its
 * string resource id; clicks are handled by the listener the dialog attaches.
 */
package com.zennoria.meeting.call;

import android.content.Context;

import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.zennoria.meeting.call.MeetingResources.IdRes;
import com.zennoria.meeting.call.MeetingResources.LayoutRes;

import java.util.List;

public class MeetingCallAdapter extends CommonAdapter<MeetingCallBean> {
    public MeetingCallAdapter(Context context, List<MeetingCallBean> datas) {
        super(context, LayoutRes.meeting_call_item, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingCallBean meetingCallBean, int position) {
        holder.setText(IdRes.meeting_call_item_name, meetingCallBean.getTextResId());
    }
}
