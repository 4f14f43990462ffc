/*
 * Renders the user-profile row that lists several leaders. onCreateViewHolder inflates the item
 * layout into a LeaderViewHolder, and onBindViewHolder casts the item to LeaderInfo. That item
 * then fills a grid of leader avatars, a title and two arrow icons. Arrow taps go to a
 * LeaderActionListener together with the item's LeaderType, and a tap on an avatar opens that
 * person's profile for result. setListener must be called before an arrow is tapped, and the
 * constructor's Context must be an Activity because the click handlers cast it.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PersonInfo2;
import com.melvenix.android.ui.adapter.LeaderAvatarAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils2;
import android.widget.GridView;
import com.galvonex.contact.xtuserinfo.model.LeaderInfo;

import java.util.List;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页中：多个上级的情况下的视图提供者
 *
 */
public class XTUserInfoLeaderMoreThanOneViewProvider extends ItemViewProvider {
    /**
     * Replaced on every bind, so it refers to the avatar adapter of whichever holder was bound
     * most recently.
     */
    LeaderAvatarAdapter adapter;
    private Context context;
    private LeaderActionListener listener;
    private final int spanCount = 1;

    public enum LeaderType{
        DEFAULT_LEADER,//默认上级
        ASSIGN_LEADER//指定上级
    }

    /**
     * The host screen implements this interface. Each call receives the LeaderType of the row
     * whose arrow was tapped, so the host can tell which row the tap came from.
     */
    public interface LeaderActionListener{
        void onUpArrowClick(LeaderType leaderType);
        void onDownArrowClick(LeaderType leaderType);
    }

    static class LeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private GridView leaderGrid;
        private ImageView downArrow;
        private ImageView upArrow;

        public LeaderViewHolder(View itemView) {
            super(itemView);
            leaderGrid = itemView.findViewById(R.id.gv_person_leaders);
            downArrow = itemView.findViewById(R.id.iv_show_moreleader_down);
            upArrow = itemView.findViewById(R.id.iv_show_moreleader_up);
            titleText = itemView.findViewById(R.id.contact_text);
        }
    }

    public XTUserInfoLeaderMoreThanOneViewProvider(Context context) {
        this.context = context;
    }

    protected LeaderViewHolder createLeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_leader_item_tow_new, parent, false);
        return new LeaderViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindLeader((LeaderViewHolder) holder, (LeaderInfo) item);
    }

    public void setListener(LeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * When getLeaders() is null the grid's adapter is cleared, so a recycled holder shows no leaders.
     */
    protected void bindLeader(LeaderViewHolder holder, LeaderInfo leaderInfo) {
        if(leaderInfo.getLeaders() != null) {
            adapter = new LeaderAvatarAdapter(leaderInfo.getLeaders(), context);
            holder.leaderGrid.setAdapter(adapter);
        } else {
            holder.leaderGrid.setAdapter(null);
        }

        holder.titleText.setText(leaderInfo.getLeaderTitle());

        // The up arrow follows isLoaded and the down arrow follows isExpanded. Both branches set a
        // visibility, so a reused holder does not keep the previous row's arrows.
        if(leaderInfo.isLoaded()){
            holder.upArrow.setVisibility(View.VISIBLE);
        }else{
            holder.upArrow.setVisibility(View.GONE);
        }

        if(leaderInfo.isExpanded()){
            holder.downArrow.setVisibility(View.VISIBLE);
        }else{
            holder.downArrow.setVisibility(View.GONE);
        }
        // Listeners are attached again on each bind so they capture this bind's leaderInfo rather
        // than an earlier item's.
        holder.downArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownArrowClick(leaderInfo.getLeaderType());
            }
        });

        holder.upArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUpArrowClick(leaderInfo.getLeaderType());
            }
        });

        holder.leaderGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is read at click time and position indexes it directly, so position 2
                // opens the third leader. An empty or null list ignores the tap.
                List<PersonInfo2> leaders = leaderInfo.getLeaders();
                if(leaders != null && leaders.size() > 0){
                    String id1 = leaders.get(position).personId;
                    if(!StringUtils2.isEmpty(id1)){
                        // Leaders without a personId are skipped. The request code is 1, the same
                        // one the single-leader row uses.
                        ActivityIntentTools.openUserInfoForResult((Activity) context,id1, 1);
                    }

                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createLeaderHolder(inflater, parent);
    }
}
