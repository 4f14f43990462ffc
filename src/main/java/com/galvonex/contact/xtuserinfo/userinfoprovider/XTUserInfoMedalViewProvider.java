/*
 * Renders the medal row of a user profile. The holder sets up a horizontal RecyclerView once when
 * it is created, and each bind gives that list a fresh MedalRecycleAdapter filled from the
 * WbUserGroup item's members. The same bind writes the count text and wires the row's check area
 * to open a web page for that user. The constructor's Context must be an Activity because the
 * click handler casts it.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.xtuserinfo.model.WbUserGroup;
import com.galvonex.ui.adapter.MedalRecycleAdapter;
import com.galvonex.web.ui.WebLauncher;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：勋章
 *
 */
public class XTUserInfoMedalViewProvider extends ItemViewProvider {
    private Context context;
    /**
     * Overwritten on every bind, so it points at the adapter of the holder bound last.
     */
    private MedalRecycleAdapter medalAdapter;

    static class MedalViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView medalList;
        private TextView medalCountText;
        private RelativeLayout checkMedalLayout;

        public MedalViewHolder(View itemView) {
            super(itemView);
            checkMedalLayout = itemView.findViewById(R.id.ll_check_medal);
            medalList = (RecyclerView) itemView.findViewById(R.id.recycle_medal);
            // The layout manager is set here rather than in bindMedal, so each holder keeps one
            // manager for its whole lifetime while its adapter is swapped on every bind.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);        //设置 recyclerview 布局方式为横向布局
            medalList.setLayoutManager(layoutManager);
            medalCountText = itemView.findViewById(R.id.tv_medal_number);
        }
    }

    public XTUserInfoMedalViewProvider(Context context) {
        this.context = context;
    }

    protected MedalViewHolder createMedalHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.xtuserinfo_medal_item_view, parent, false);
        return new MedalViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindMedal((MedalViewHolder) holder, (WbUserGroup) item);
    }

    protected void bindMedal(MedalViewHolder holder, WbUserGroup userGroup) {
        medalAdapter = new MedalRecycleAdapter(context);
        // With null members the new adapter is still attached, just without setMedals. The list
        // then shows that adapter's default contents instead of the previous item's medals.
        if(userGroup.getMembers() != null) {
            medalAdapter.setMedals(userGroup.getMembers());
        }

        holder.medalList.setAdapter(medalAdapter);
        // If the name is empty, the text is cleared, so a recycled holder does not keep the value
        // it showed before.
        if (!StringUtils2.isEmpty(userGroup.getDepartmentName())){
            holder.medalCountText.setText(userGroup.getDepartmentName());
        } else {
            holder.medalCountText.setText("");
        }
        holder.checkMedalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is built from the user id. For example, a WbUserId of 42 gives
                // "userId=42&source=hisAchievement".
                String openUrl = "userId=" + userGroup.getWbUserId() + "&source=hisAchievement";
                WebLauncher.openAppUrl((Activity) context,"10171",openUrl);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createMedalHolder(inflater, parent);
    }
}
