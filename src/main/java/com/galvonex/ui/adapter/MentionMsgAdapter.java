/*
 * Lists RecMessageItem messages, each row showing a send time, smiley-rendered and highlighted
 * content, and the sender's cached name and avatar. The adapter itself is the click listener of
 * every inflated row. bindMessage tags rootView with the item, and onClick forwards the clicked
 * view's tag to the OnItemClickListener set by the caller.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.utils.ExprUtils;

import java.util.List;

public class MentionMsgAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference; a null list counts as empty.
     */
    private List<RecMessageItem> messages;

    public MentionMsgAdapter(Context mContext, List<RecMessageItem> messages){
        this.mContext = mContext;
        this.messages = messages;
    }

    public void bindMessage(final ViewHolder holder, final int position){
        RecMessageItem item = messages.get(position);
        if(item == null){
            return;
        }
        String curTimeStr = DateUtil.formatRelativeDate(item.sendTime);
        String today = MelvenixApplication.getContext().getString(R.string.todonotice_title_time_today);
        // An empty relative date becomes the unknown label. If the relative date equals the label
        // for today, only the clock time is shown. Any other relative text is used as is, so a
        // message sent earlier today shows its time rather than the word for today.
        if (TextUtils.isEmpty(curTimeStr)) {
            curTimeStr = MelvenixApplication.getContext().getString(R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(today) && today.equals(curTimeStr)) {
            curTimeStr = DateUtil.formatTime(item.sendTime);
        }
        holder.timeView.setText(curTimeStr);

        SpannableString body = ExprUtils.buildSmileyText(mContext, item.content);
        // mContext is cast to Activity, so the adapter must be built with an Activity context or
        // this throws ClassCastException.
        ActivityUtils.applyHighlights((Activity) mContext, holder.contentView, body,
                null, ActivityUtils.timeFormat,
                null, R.color.fc5, R.color.fc5, R.color.fc5);

        holder.rootView.setTag(item);

        // Name and avatar are set only when a sender id exists and PersonCacheHelper returns
        // a person for it.
        if(!StringUtils2.isEmpty(item.fromUserId)){
            PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(item.fromUserId);
            if(personDetail == null){
                return;
            }
            // Empty name and photo URL are checked separately, so a person with only a name still
            // has it shown.
            if (!StringUtils2.isEmpty(personDetail.name)){
                holder.nameView.setText(personDetail.name);
            }
            if(!StringUtils2.isEmpty(personDetail.photoUrl)){
                ImageLoaderUtils.displayDefaultPeopleImage(mContext, personDetail.photoUrl, holder.avatarView);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        ViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(androidx.media.R.id.time);
            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.userName);
            contentView = itemView.findViewById(R.id.msgContent);
            rootView = itemView.findViewById(R.id.rootView);
        }

        TextView timeView;
        ImageView avatarView;
        TextView nameView;
        TextView contentView;
        View rootView;
    }

    private OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public ViewHolder createMessageViewHolder(final ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.mention_msg_item, parent, false);
        MentionMsgAdapter.ViewHolder holder = new MentionMsgAdapter.ViewHolder(view);
        // One adapter-wide listener serves every row, so onClick tells rows apart only by the
        // view's tag.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public int getItemCount() {
        return null == messages ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindMessage((ViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            // The tag is cast to RecMessageItem; a view with no tag passes null.
            onItemClickListener.onItemClick(v, (RecMessageItem) v.getTag());
        }
    }

    @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                         int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    public interface OnItemClickListener{
        void onItemClick(View view, RecMessageItem recMessageItem);
    }
}
