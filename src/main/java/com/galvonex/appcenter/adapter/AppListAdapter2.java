/*
 * Binds AppEntity rows to AppCenterNormalViewHolder. It hands the adapter's mode, activity and
 * caller-set AppItemListener to bindWithItemActions, so the holder decides which actions a row
 * offers and reports taps back through the listener.
 */
package com.galvonex.appcenter.adapter;

import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import android.app.Activity;
import android.view.View;

import com.galvonex.appcenter.adapter.viewholder.AppCenterNormalViewHolder;
import com.galvonex.room.appcenter.AppEntity;

/**
 * App 列表显示Adapter
 */
public class AppListAdapter2 extends CommonListAdapter<AppEntity> {
    private Activity mAct = null;
    private AppItemListener listener;
    private int mode;

    public AppListAdapter2(Activity activity, int mode) {
        super(activity, AppCenterNormalViewHolder.ITEM_LAYOUT);
        mAct = activity;
        this.mode = mode;
    }

    /**
     * Each bind passes the listener held at that moment, so rows bound before this call get the
     * earlier value; set it before the list is shown.
     */
    public void setListener(AppItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected void bindItem(AppEntity item, View convertView, int position) {
        AppCenterNormalViewHolder viewHolder;
        if (convertView.getTag() == null) {
            viewHolder = new AppCenterNormalViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AppCenterNormalViewHolder) convertView.getTag();
        }
        // Hides the divider only under the final row; with 3 rows, position 2 has none.
        boolean showDivide = position != getCount() - 1;
        viewHolder.bindWithItemActions(mode, mAct, item, position, true, showDivide, listener);
    }

    /**
     * Every callback gets the row position along with the entity, so the receiver can act on or
     * refresh that exact row.
     */
    public interface AppItemListener {
        void onOpenApp(int position, AppEntity appEntity);

        void onDetail(int position, AppEntity appEntity);

        void onShare(int position, AppEntity appEntity);

        void onRemove(int position, AppEntity appEntity);

        void onModifyScope(int positon, AppEntity appEntity);
    }
}
