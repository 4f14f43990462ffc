/*
 * Binds one to-do notice into a recycled list row. The row's view holder is taken from its tag or
 * created once, then sender info, title, formatted time and smiley-converted content are set. The
 * base class helpers then finish the row with its position and unread state.
 */
package com.galvonex.todonoticenew.item;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.todo.notice.R;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.utils.ExprUtils;

public class DefaultTodoNoticeItem extends TodoNoticeItemBase {
    @Override
    public void bindItem(int position, String signature, View convertView, TodoNoticeItem data) {
        final TodoViewHolder vh = getViewHolder(convertView);

        // 附加类型：0 无，1 其他，2 space
        int extrakind = 0;
        // Only external groups get a marker: class "space" gives 2 and any other class gives 1.
        // Groups that are not external stay 0 whatever their class.
        if (data.fromGroupIsExt) {
            if (TextUtils.equals("space", data.fromGroupClass)) {
                extrakind = 2;
            } else {
                extrakind = 1;
            }
        }

        bindFromInfo(vh, data.headImg, data.title, extrakind);
        vh.titleView.setText(data.itemTitle);
        String titleTime = formatTitleTime(data.getCreateDateText());
        vh.timeView.setText(titleTime);

        // The content is converted to smiley spans before display.
        SpannableString sp = ExprUtils.buildSmileyText(AppContextHolder.getApplication(), data.content);
        vh.contentView.setText(sp);

        bindHolder(vh, position, data);

        bindUnread(vh, data, signature);
    }

    public TodoViewHolder getViewHolder(View convertView) {
        TodoViewHolder vh = (TodoViewHolder) convertView.getTag();
        // A fresh row has no tag, so the holder and its view lookups are made once and then reused
        // when the row is recycled. A tag of any other type would fail the cast.
        if (vh == null) {
            vh = new TodoViewHolder(convertView);
            convertView.setTag(vh);
        }

        return vh;
    }

    public class TodoViewHolder extends TodoNoticeItemBase.ViewHolder2 {
        TextView titleView;
        TextView timeView;
        TextView contentView;

        TodoViewHolder(View convertView) {
            super(convertView);
            titleView = (TextView) convertView.findViewById(R.id.tv_item_todo_title);
            timeView = (TextView) convertView.findViewById(R.id.tv_item_todo_time);
            contentView = (TextView) convertView.findViewById(R.id.item_todo_tv_content);
        }
    }
}
