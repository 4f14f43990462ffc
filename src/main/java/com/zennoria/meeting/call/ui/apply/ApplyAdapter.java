/*
 * Renders pending speaking requests as swipeable rows and forwards each row's agree or ignore
 * action to one listener. The full bind in convert puts the row's model in the view tags, so a
 * single shared click listener and a single shared ignore listener can serve every row. A payload
 * bind only refreshes the time display. setActionListener must be called before a row can be
 * tapped or swiped, because both shared listeners call it without a null check.
 */
package com.zennoria.meeting.call.ui.apply;

import android.content.Context;
import android.view.View;

import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.widget.SlideApplyLayout;

import java.util.List;

/**
 * Each row's item layout must contain a SlideApplyLayout with the meeting_item_apply_ly id, since
 * both bind paths cast that view.
 */
public class ApplyAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {
    private static final String TAG = ApplyAdapter.class.getSimpleName();
    //同意、忽略操作监听器
    private ApplyActionListener actionListener;
    interface ApplyActionListener {
        void onAgree(MeetingUserStatusModel model);
        void onIgnore(MeetingUserStatusModel model);
    }

    /**
     * Shared by all rows: the model comes from the agree view's tag, which is set on every full
     * bind, so a recycled row reports its current item.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingUserStatusModel model = (MeetingUserStatusModel) v.getTag();
            actionListener.onAgree(model);
        }
    };

    /**
     * Reads the model from the container's tag, not from the swiped view's position.
     */
    private SlideApplyLayout.OnIgnoreListener ignoreClickListener = new SlideApplyLayout.OnIgnoreListener() {
        @Override
        public void onIgnore(View v) {
            MeetingUserStatusModel model = (MeetingUserStatusModel)v.getTag();
            Logger.d(TAG, "onIgnore: " + model.toString());
            actionListener.onIgnore(model);
        }
    };

    public ApplyAdapter(Context context,
                 List<MeetingUserStatusModel> models) {
        super(context,
                MeetingResources.LayoutRes.meeting_item_apply,
                models);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int position) {
        final SlideApplyLayout container = (SlideApplyLayout) holder.getView(MeetingResources.IdRes.meeting_item_apply_ly);
        container.setContent(item);
        container.getTvAgree().setTag(item);
        container.getTvAgree().setOnClickListener(itemClickListener);
        container.setTag(item);
        container.setOnIgnoreListener(ignoreClickListener);
    }

    @Override
    protected void convertPayloads(ViewHolder holder, MeetingUserStatusModel item, int position, List<Object> payloads) {
        Logger.d(TAG, "convert: ");
        SlideApplyLayout container = (SlideApplyLayout) holder.getView(MeetingResources.IdRes.meeting_item_apply_ly);
        container.updateTime(item);
    }

    public void setActionListener(ApplyActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
