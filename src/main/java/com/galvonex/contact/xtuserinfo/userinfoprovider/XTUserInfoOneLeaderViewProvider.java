/*
 * Renders the profile row shown when a user has exactly one leader. The holder finds the avatar,
 * two text views and the clickable root, and each bind fills them from a PersonSummary. Tapping
 * the row opens that person's profile for result through ActivityIntentTools, which needs the
 * constructor's Context to be an Activity.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.xtuserinfo.model.PersonSummary;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页中：唯一上级的情况下的视图提供者
 *
 */
public class XTUserInfoOneLeaderViewProvider extends ItemViewProvider {
    private Context context;
    private final int spanCount = 1;

    static class OneLeaderViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView titleText;
        /**
         * This is the whole-row click target. bindOneLeader sets its listener on this layout, not
         * on the avatar alone.
         */
        RelativeLayout rootLayout;
        ImageView avatar;

        public OneLeaderViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_parent_icon);
            textView = itemView.findViewById(R.id.tv_parent_name);
            titleText = itemView.findViewById(R.id.contact_text);
            rootLayout = itemView.findViewById(R.id.ll_show_leader);
        }
    }

    public XTUserInfoOneLeaderViewProvider(Context context) {
        this.context = context;
    }

    protected OneLeaderViewHolder createOneLeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_leader_item_one_new, parent, false);
        return new OneLeaderViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindOneLeader((OneLeaderViewHolder) holder, (PersonSummary) item);
    }

    protected void bindOneLeader(OneLeaderViewHolder holder, PersonSummary summary) {
        // The avatar goes through the default-people image loader. The display name goes into
        // titleText and the remark into textView, so the title slot shows the leader's name rather
        // than a heading.
        ImageLoaderUtils.displayDefaultPeopleImage(context, summary.getPhotoUrl(), holder.avatar);
        holder.titleText.setText(summary.getDisplayName());
        holder.textView.setText(summary.getRemark());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read when the row is tapped, not at bind time. An empty personId makes
                // the tap do nothing, and request code 1 matches the multi-leader row.
                String id = summary.getPersonId();
                if(!StringUtils2.isEmpty(id)){
                    ActivityIntentTools.openUserInfoForResult((Activity) context,id,1);
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createOneLeaderHolder(inflater, parent);
    }
}
