/*
 * Renders a red packet message in one of three styles chosen by redpkgExtType. "exclusive" shows a
 * title and a row of recipient avatars, "reward" shows a title and the source app name, and any
 * other value shows the plain title. bindRedPacket parses the entity's parameters, hides all three
 * sections, then shows and fills one of them; a template id selects the shared new-year skin
 * instead of each style's own background. The bound entity is kept as the tag of redpaperView, and
 * the click listener reads it from there. ExclusiveRedpaperAdapter feeds the avatar grid from the
 * recipient list.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.im.chat.adapter.action.RedPacketClickHandler;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.entity.RedPacketMsgEntity;

import java.util.List;

public class RedPacketMsgHolder extends ContentHolder {

    View redpaperView;
    TextView titleView;
    View exclusiveView;
    TextView exclusiveTitleView;
    RecyclerView avatarRecyclerView;
    TextView rewardTitleView;
    TextView formAppView;
    View rewardLayout;
    private Activity activity;
    private RedPacketClickHandler.RedPacketActionListener listener;

    public RedPacketMsgHolder(Activity activity, View itemView, RedPacketClickHandler.RedPacketActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.listener = listener;

        redpaperView = itemView.findViewById(R.id.xtchating_item_msg_redpaper);
        titleView = itemView.findViewById(R.id.xtchating_item_msg_redpaper_title);
        exclusiveView = itemView.findViewById(R.id.xtchating_item_msg_exclusive_redpaper);
        exclusiveTitleView = itemView.findViewById(R.id.exclusive_redpaper_title);
        avatarRecyclerView = itemView.findViewById(R.id.avatarRecyclerView);
        rewardLayout = itemView.findViewById(R.id.reward_layout);
        rewardTitleView = itemView.findViewById(R.id.reawrd_redpaper_title);
        formAppView = itemView.findViewById(R.id.form_app);
    }

    public void bindRedPacket(RedPacketMsgEntity item) {
        // Without paramJson the method returns before parsing, and the red packet view is hidden.
        if (item == null || item.paramJson == null) {
            redpaperView.setVisibility(View.GONE);
            redpaperView.setTag(null);
            return;
        }
        // parseParam runs only once paramJson is known to be non-null, and before redpkgExtType
        // and the other fields below are read.
        item.parseParam();
        redpaperView.setVisibility(View.VISIBLE);
        // All three style sections are hidden first, so a reused holder does not keep showing a
        // section left from an earlier message of another style.
        titleView.setVisibility(View.GONE);
        exclusiveView.setVisibility(View.GONE);
        rewardLayout.setVisibility(View.GONE);

        // TextUtils.equals accepts a null redpkgExtType, and a null type falls through to the
        // plain style.
        if (TextUtils.equals(item.redpkgExtType, "exclusive")) {
            exclusiveView.setVisibility(View.VISIBLE);
            setupAvatars(item.users, activity);
            setExclusiveTitle(item.title);
            // A non-empty template id other than "null" selects the new-year skin instead of the
            // style's own background.
            if (!TextUtils.isEmpty(item.redpkgTemplateId) && !TextUtils.equals("null", item.redpkgTemplateId)) {
                exclusiveView.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            } else {
                exclusiveView.setBackgroundResource(R.drawable.message_bg_lucky_exclusive);
            }
        } else if (TextUtils.equals(item.redpkgExtType, "reward")) {
            rewardLayout.setVisibility(View.VISIBLE);
            setRewardInfo(item.title, item.fromAppName);
            // This is the same template test as in the exclusive branch: the string "null" counts
            // as no template.
            if (!TextUtils.isEmpty(item.redpkgTemplateId) && !TextUtils.equals("null", item.redpkgTemplateId)) {
                rewardLayout.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            } else {
                rewardLayout.setBackgroundResource(R.drawable.message_bg_lucky_reward);
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            //皮肤数据加成
            if (!TextUtils.isEmpty(item.redpkgTemplateId) && !TextUtils.equals("null", item.redpkgTemplateId)) {
                titleView.setBackgroundResource(R.drawable.new_year_redpacket_msg_skin);
            } else {
                titleView.setBackgroundResource(R.drawable.message_bg_lucky_normal);
            }

            // An empty title is set as "", which clears the old text. The exclusive and reward
            // titles are cleared the same way.
            titleView.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
        }

        // The listener reads the entity back from this tag when the click happens, so it reports
        // whatever entity was bound last.
        redpaperView.setTag(item);
        redpaperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    RedPacketMsgEntity tag = (RedPacketMsgEntity) v.getTag();
                    listener.onRedPacketClick(tag);
                }
            }
        });
    }

    /**
     * An empty title or app name clears the previous text.
     */
    public void setRewardInfo(String title, String formApp) {
        if (!StringUtils2.isEmpty(title)) {
            rewardTitleView.setText(title);
        } else {
            rewardTitleView.setText("");
        }
        if (!StringUtils2.isEmpty(formApp)) {
            formAppView.setText(formApp);
        } else {
            formAppView.setText("");
        }
    }

    /**
     * A null or empty list clears the old avatars and returns before the grid is built.
     * GridLayoutManager rejects a span count of 0.
     */
    public void setupAvatars(List<ExclusiveRedPacketPerson> persons, Context context) {
        if (persons == null || persons.size() <= 0) {
            avatarRecyclerView.setAdapter(null);
            return;
        }
        // The span count equals the number of recipients, so the vertical grid places every avatar
        // in a single row: three persons give three columns and one row. A new layout manager is
        // set on every bind because the count changes from message to message.
        avatarRecyclerView.setLayoutManager(new GridLayoutManager(context, persons.size()));
        avatarRecyclerView.setHasFixedSize(true);

        ExclusiveRedpaperAdapter adapter = new ExclusiveRedpaperAdapter(persons, context);
        avatarRecyclerView.setAdapter(adapter);
    }

    public void setExclusiveTitle(String title) {
        if (!StringUtils2.isEmpty(title)) {
            exclusiveTitleView.setText(title);
        } else {
            exclusiveTitleView.setText("");
        }
    }

    /**
     * Adapter over the recipient list passed in by setupAvatars. Each item shows one person's
     * avatar and name.
     */
    public class ExclusiveRedpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ExclusiveRedPacketPerson> persons;
        private Context context;


        public ExclusiveRedpaperAdapter(List<ExclusiveRedPacketPerson> persons, Context context) {
            this.persons = persons;
            this.context = context;
        }

        /**
         * RecyclerView passes a position below getItemCount, so the size check only guards an
         * empty list. An empty name leaves the name view's text as it was.
         */
        public void bindItem(ViewHolder holder, int position) {
            if (persons != null && persons.size() > 0) {
                ImageLoaderUtils.displayDefaultPeopleImage(context, persons.get(position).getAvatarUrl(), holder.avatarView);
                if (!TextUtils.isEmpty(persons.get(position).name)) {
                    holder.nameView.setText(persons.get(position).name);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports no items, so nothing is bound.
            return persons == null ? 0 : persons.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((ViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItem(viewGroup, i);
        }

        public ViewHolder inflateItem(ViewGroup viewGroup, int i) {
            // Inflating against the parent with attachToRoot false applies the grid's layout
            // params and leaves attaching the view to RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.exclusive_redpaper_adapter_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        /**
         * Holds one avatar cell's views, looked up once when the cell is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            TextView nameView;

            ViewHolder(View itemView) {
                super(itemView);

                avatarView = itemView.findViewById(R.id.avatar);
                nameView = itemView.findViewById(R.id.name);

            }
        }
    }
}
