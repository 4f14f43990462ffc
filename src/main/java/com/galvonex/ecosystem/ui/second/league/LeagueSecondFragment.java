/*
 * Builds the second-level league page. It restores the org wrapper, then fills a LeagueAdapter
 * with the wrapper's org-space items, the data manager's department node and its user selection,
 * and sends each org check change to the view model to load that org's users. The whole list
 * redraws whenever the view model's tag-change data fires. When the wrapper asks for it, users
 * with no department are fetched over the network and appended under a title row.
 */
package com.galvonex.ecosystem.ui.second.league;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.eco.res.Eco2Resource;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.selection.EcoItemBuilder;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.request.GetNoDepartmentLeagueUserRequest;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Second-level page listing the org items of one alliance org; the wrapper is held in a field and
 * also, as JSON, in the arguments bundle, so a fragment re-created by the system restores it.
 */
public class LeagueSecondFragment extends Fragment {
    private static final String ARG_ORG_WRAPPER = "orgWrapper";
    /**
     * Set directly by newInstance; after the system re-creates the fragment it is null until
     * onViewCreated decodes it from the arguments.
     */
    private EcoOrgWrapper orgWrapper;
    /**
     * Obtained for the host activity in onViewCreated, not per fragment.
     */
    private EcoSysViewModel viewModel;

    public static LeagueSecondFragment newInstance(EcoOrgWrapper orgWrapper) {

        Bundle args = new Bundle();
        // The JSON copy in the arguments bundle is what survives re-creation; setOrgWrapper below
        // only saves this instance from decoding it again.
        args.putString(ARG_ORG_WRAPPER, new Gson().toJson(orgWrapper));

        LeagueSecondFragment fragment = new LeagueSecondFragment();
        fragment.setOrgWrapper(orgWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOrgWrapper(EcoOrgWrapper orgWrapper) {
        this.orgWrapper = orgWrapper;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(Eco2Resource.Layout.eco_fm_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rv = view.findViewById(Eco2Resource.Id.eco_fm_child_rv);


        viewModel = EcoSysViewModel.obtain(getActivity());
        // The field wins when set, else the wrapper is decoded from the arguments. From here on
        // orgWrapper must be non-null, because its fields are read directly below.
        if (orgWrapper == null && getArguments() != null) {
            orgWrapper = new Gson().fromJson(getArguments().getString(ARG_ORG_WRAPPER), EcoOrgWrapper.class);
        }

        // Check state comes from two shared sources: the department node looked up by the
        // wrapper's ancestralId, and the data manager's user selection. The wrapper's selected
        // flag is passed through to the delegates.
        final LeagueAdapter adapter = new LeagueAdapter(getActivity(),
                EcoItemBuilder.buildOrgSpaceItems(orgWrapper),
                viewModel.getDataManager().getLeagueDepartments(orgWrapper.ancestralId),
                viewModel.getDataManager().getUserSelection(), orgWrapper.selected, new TagSelectAdapter.CheckChangeListener<EcoOrgInfo>() {
            @Override
            public void onCheckChanged(int position, EcoOrgInfo orgInfo, boolean isChecked) {

                // Both checking and unchecking reach the view model, with the wrapper's ancestral
                // and enterprise ids, the org's id and name, and the new state.
                viewModel.loadLeagueUsers(orgWrapper.ancestralId, orgWrapper.enterpriseId, orgInfo.getId(), orgInfo.getName(), isChecked, false);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each divider is inset by the left margin resource and hidden wherever the adapter
        // reports, so title rows and group boundaries get no line.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(Eco2Resource.Dimen.eco_dp_50, Eco2Resource.Dimen.eco_dp_0)
                .sizeResId(Eco2Resource.Dimen.eco_dp_05)
                .colorResId(Eco2Resource.Drawable.dividing_line)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        return adapter.isDividerHidden(position);
                    }
                }).build());


        rv.setAdapter(adapter);
        // Observing with the view lifecycle owner removes the observer when this view is
        // destroyed, so a re-created view does not stack a second observer on the same view model.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData ecoTagData) {
                adapter.notifyDataSetChanged();
            }
        });

        // Runs only when the wrapper sets isLoadNoDepartment. The request is scoped to the
        // wrapper's enterpriseId and enqueued, so its callback fires later, after this method has
        // returned.
        if (orgWrapper.isLoadNoDepartment) {
            GetNoDepartmentLeagueUserRequest request = new GetNoDepartmentLeagueUserRequest(new Response.ResponseCallback<List<EcoUser>>() {


                @Override
                protected void onFail(NetworkException exception) {
                    // The holder's context is used instead of the fragment's, so showing the toast
                    // does not depend on the fragment still being attached.
                    Toast.makeText(AppContextHolder.getContext(), exception.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void onSuccess(List<EcoUser> data) {
                    handleUsers(data);
                }

                protected void handleUsers(List<EcoUser> users) {
                    // The reply can arrive after the user has left the page. A missing or
                    // finishing host skips the update so a dead view's adapter is not changed.
                    if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
                        return;
                    }

                    // An empty result adds nothing, not even the title row.
                    if (CollectionUtils2.isEmpty(users)) {
                        return;
                    }
                    // Users without a department are appended under their own title
                    List<AbsSpaceItemView> teams = new ArrayList<>();
                    SpaceTitleData unAssignTitle = SpaceTitleData.createOnlyTitle("未分配部门人员");
                    // The title gets itemSort 7 and each user 8; these values are set before
                    // addItems sorts the combined list.
                    unAssignTitle.itemSort = 7;
                    unAssignTitle.setShowDivider(false);
                    teams.add(unAssignTitle);

                    for (EcoUser user : users) {
                        user.itemSort = 8;
                        user.setUserType(6);
                        teams.add(user);
                    }
                    // addItems appends these rows, sorts them in among the org items already
                    // shown, and redraws.
                    adapter.addItems(teams);
                }
            });
            request.setEnterpriseId(orgWrapper.enterpriseId);
            NetworkManager.getInstance().enqueue(request);
        }
    }


}
