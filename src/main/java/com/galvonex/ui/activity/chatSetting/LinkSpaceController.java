/*
 * Drives the linked-space section of a group settings screen. initView looks up the views and
 * wires two click handlers, refreshForGroup chooses which of those views to show for a group, and
 * release drops tracked subscriptions and the Activity. initView must run before refreshForGroup
 * or any click, since both use the looked-up views. A link-space group shows the linked area and
 * fetches its spaces and leagues into linkSpaceBean; an external group may show the upgrade switch
 * instead, depending on a server flag. Either click opens a selector through the router, and its
 * result is saved to the server and, on success, reflected in the count and linkSpaceBean.
 */
package com.galvonex.ui.activity.chatSetting;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.ecosystem.data.EcoEntryController;
import com.galvonex.ecosystem.data.LinkSpaceBean;
import com.galvonex.ecosystem.request.GetGroupLinkSpaceRequest;
import com.galvonex.ecosystem.request.IsShowEcoGroupChatRequest;
import com.galvonex.ecosystem.request.SetSpaceGroupRequest;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class LinkSpaceController {

    private String groupId;
    private Activity mAct;

    private View linkSpaceRootView;
    private TextView updateSpaceGroupTips;
    private View updateSpaceGroupLayout;
    private SwitchCompat updateSpaceGroupSwitch;

    /**
     * Starts empty and is replaced by a fetched bean or by a successful save; in edit mode its
     * lists preselect the selector.
     */
    private LinkSpaceBean linkSpaceBean = new LinkSpaceBean();
    private TextView linkSpaceCountView;
    /**
     * Holds the refreshForGroup subscriptions so release can drop them; the save request goes
     * through enqueue and is not tracked here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LinkSpaceController(String groupId, Activity mAct) {
        this.groupId = groupId;
        this.mAct = mAct;
    }

    //保存关联的组织
    private void saveLinkSpaces(List<String> spaceIds, List<String> leagueIds){
        // When no spaces are chosen nothing is saved, whatever the league list holds.
        if(CollectionUtils2.isEmpty(spaceIds)){
            return;
        }
        SetSpaceGroupRequest request = new SetSpaceGroupRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException e) {
                // mAct is null after release, so a late reply shows nothing.
                if (mAct == null) {
                    return;
                }
                android.widget.Toast.makeText(mAct,e.getErrorMessage(),android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(Void aVoid) {
                if (mAct == null) {
                    return;
                }

                android.widget.Toast.makeText(mAct, R.string.ext_92, android.widget.Toast.LENGTH_SHORT).show();

                // A save replaces the upgrade prompt with the linked area, the same layout
                // refreshForGroup uses for a link-space group.
                updateSpaceGroupLayout.setVisibility(View.GONE);
                updateSpaceGroupSwitch.setVisibility(View.GONE);
                updateSpaceGroupTips.setVisibility(View.GONE);
                linkSpaceRootView.setVisibility(View.VISIBLE);

                // The count is spaces plus leagues; for example, 2 spaces and 1 league shows 3.
                linkSpaceCountView.setText(String.valueOf(spaceIds.size() + leagueIds.size()));
                // These casts hold only when the selector returned ArrayList instances.
                linkSpaceBean.spaces = (ArrayList<String>) spaceIds;
                linkSpaceBean.leagues = (ArrayList<String>) leagueIds;
            }
        });

        request.setGroupId(groupId);
        request.setSpaceIds(spaceIds);
        request.setLeagueIds(leagueIds);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 打开关联的组织空间选择器
     * @param isEdit 是否处于编辑模式。
     */
    private void openLinkSpaceSelector(boolean isEdit) {

        Bundle bundle = new Bundle();
        // Only edit mode preselects the current links; the upgrade switch opens an empty selector.
        if(isEdit && linkSpaceBean != null){
            bundle.putStringArrayList("spaces", linkSpaceBean.spaces);
            bundle.putStringArrayList("leagues", linkSpaceBean.leagues);
        }

        Router.route(mAct,"cloudhub://eco/linkspace/select").withExtras(bundle).navigate(new RouterCallback() {
            @Override
            public void onRouteResult(boolean b, Object o) {
                // The result is read as a SparseArray whose key 1 holds space ids and key 2 holds
                // league ids.
                SparseArray<List<String>> data = (SparseArray<List<String>>) o;
                if(data != null){
                    saveLinkSpaces(data.get(1),data.get(2));
                }
            }
        });

        // The switch is unchecked as soon as the selector is opened, without waiting for its
        // result.
        updateSpaceGroupSwitch.setChecked(false);

    }

    public void refreshForGroup(Group group){

        // Link-space is checked before external, so a group that is both gets the linked area.
        if(group.isLinkSpaceGroup()){
            updateSpaceGroupLayout.setVisibility(View.GONE);
            updateSpaceGroupSwitch.setVisibility(View.GONE);
            updateSpaceGroupTips.setVisibility(View.GONE);
            linkSpaceRootView.setVisibility(View.VISIBLE);

            GetGroupLinkSpaceRequest request = new GetGroupLinkSpaceRequest();
            request.setGroupId(groupId);
            disposables.add(NetworkManager.getInstance().rxRequest(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<LinkSpaceBean>>() {
                        @Override
                        public void accept(Response<LinkSpaceBean> linkSpaceBeanResponse) throws Exception {
                            if(linkSpaceBeanResponse.isSuccess()){
                                linkSpaceBean = linkSpaceBeanResponse.getResult();
                                // Shows spaces plus leagues; a failed fetch leaves the previous
                                // count and bean in place.
                                linkSpaceCountView.setText(String.valueOf(linkSpaceBean.spaces.size() + linkSpaceBean.leagues.size()));
                            }
                        }
                    }));
        }else if (group.isExtGroup()) {
            IsShowEcoGroupChatRequest request = new IsShowEcoGroupChatRequest();
            disposables.add(NetworkManager.getInstance().rxRequest(request)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<EcoEntryController>>() {
                        @Override
                        public void accept(Response<EcoEntryController> response) throws Exception {
                            if (response.isSuccess()) {
                                // Only a positive flag shows the upgrade prompt; otherwise these
                                // views keep whatever visibility they already had.
                                if (response.getResult().isShowGroupChatByNative()) {

                                    updateSpaceGroupLayout.setVisibility(View.VISIBLE);
                                    updateSpaceGroupSwitch.setVisibility(View.VISIBLE);
                                    updateSpaceGroupTips.setVisibility(View.VISIBLE);
                                    linkSpaceRootView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }));
        } else {
            // Any other group hides the whole section.
            updateSpaceGroupLayout.setVisibility(View.GONE);
            updateSpaceGroupSwitch.setVisibility(View.GONE);
            updateSpaceGroupTips.setVisibility(View.GONE);
            linkSpaceRootView.setVisibility(View.GONE);
        }
    }

    public void initView(){

        // These ids must exist in the Activity's layout; every other method assumes these fields
        // are set.
        updateSpaceGroupLayout = mAct.findViewById(R.id.ll_update_space_group);

        updateSpaceGroupSwitch = mAct.findViewById(R.id.switch_update_space_group);
        updateSpaceGroupSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openLinkSpaceSelector(false);
            }
        });

        updateSpaceGroupTips = mAct.findViewById(R.id.update_space_group_tips);

        linkSpaceRootView = mAct.findViewById(R.id.group_manager_link_space_root);
        mAct.findViewById(R.id.group_manager_link_space).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLinkSpaceSelector(true);
            }
        });
        linkSpaceCountView = mAct.findViewById(R.id.tv_linkspace_count);

    }

    /**
     * Drops the Activity reference and pending requests. Call this when the screen is destroyed.
     */
    public void release(){
        // clear rather than dispose leaves the container usable for later additions.
        disposables.clear();
        mAct = null;
    }
}
