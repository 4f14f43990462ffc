/*
 * Shows one organization wrapper as a selectable list of titles, users and organizations.
 * onViewCreated restores the wrapper if needed, builds the adapter from EcoItemBuilder items plus
 * the view model's org subtree and user selection, attaches a divider decoration that defers to
 * the adapter, and redraws on every tag change. When isLoadNoDepartment is set, two requests run
 * independently and each successful, non-empty reply appends a titled section through addItems,
 * whose sort places it. Checking an organization row shows a loading dialog and asks the view
 * model to load that organization's users.
 */
package com.galvonex.ecosystem.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvenix.android.util.DialogHelper;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.module.eco.R;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.selection.EcoItemBuilder;
import com.galvonex.ecosystem.data.EcoOrgInfo;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.request.GetNoDepartmentSpaceUserRequest;
import com.galvonex.ecosystem.request.ListAllChargeUserByPartner;
import com.galvonex.ecosystem.request.ListUserByPartnerRequest;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SpaceTitleData;
import com.galvonex.ecosystem.ui.common.TagSelectAdapter;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The wrapper is kept in a field and also, as JSON, in the arguments Bundle, so a fragment the
 * system re-creates restores it. setOrgWrapper must run before the view is created.
 */
public class SpaceUserFragment extends Fragment {
    /**
     * Arguments key holding the wrapper serialized as JSON.
     */
    private static final String ARG_ORG_WRAPPER = "orgWrapper";

    /**
     * The field is set directly for first creation; after the system re-creates the fragment the
     * field is null and onViewCreated parses this JSON copy instead.
     */
    public static SpaceUserFragment newInstance(EcoOrgWrapper wrapper) {
        Bundle args = new Bundle();
        args.putString(ARG_ORG_WRAPPER, new Gson().toJson(wrapper));
        SpaceUserFragment fragment = new SpaceUserFragment();
        fragment.setOrgWrapper(wrapper);
        fragment.setArguments(args);
        return fragment;
    }

    private EcoSysViewModel viewModel;
    private SpaceUserAdapter adapter;
    private EcoOrgWrapper orgWrapper;

    public void setOrgWrapper(EcoOrgWrapper orgWrapper) {
        this.orgWrapper = orgWrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eco_fm_child, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = EcoSysViewModel.obtain(getActivity());
        // Precondition: either setOrgWrapper ran or the arguments carry the JSON; otherwise
        // orgWrapper is still null when dereferenced below.
        if (orgWrapper == null && getArguments() != null) {
            orgWrapper = new Gson().fromJson(getArguments().getString(ARG_ORG_WRAPPER), EcoOrgWrapper.class);
        }
        RecyclerView recyclerView = view.findViewById(R.id.eco_fm_child_rv);
        // Subtree of the wrapper's ancestralId, handed to the adapter for the organization rows.
        EcoOrgNode orgNode = viewModel.getDataManager().getSpaceSubordinates(orgWrapper.ancestralId);
        // The wrapper's selected flag is what becomes the adapter's singleSelect argument. On a
        // check change the listener passes the clicked organization's name and id, the new checked
        // state and false, plus the wrapper's ancestor, user type and enterprise id.
        adapter = new SpaceUserAdapter(getActivity(), EcoItemBuilder.buildNoDeptSpaceItems(orgWrapper), orgNode, viewModel.getDataManager().getUserSelection(), orgWrapper.selected, new TagSelectAdapter.CheckChangeListener<EcoOrgInfo>() {
            @Override
            public void onCheckChanged(int position, EcoOrgInfo data, boolean checked) {
                DialogHelper.getInstance().showLoading(getActivity(), "");
                viewModel.loadSpaceUsers(orgWrapper.ancestralId, data.getName(), orgWrapper.userType, orgWrapper.enterpriseId, data.getId(), checked, false);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Margins are left 50 and right 0 from the dimension resources; which rows get a divider
        // is left entirely to the adapter.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(R.dimen.eco_dp_50, R.dimen.eco_dp_0)
                .sizeResId(R.dimen.eco_dp_05)
                .colorResId(R.color.dividing_line)
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {

                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // adapter is already assigned here, since it is built before this
                        // decoration.
                        return adapter.isDividerHidden(position);
                    }
                }).build());
        recyclerView.setAdapter(adapter);
        // Tied to the view's lifecycle so the observer stops when the view is destroyed; any tag
        // change simply redraws every row.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData data) {
                adapter.notifyDataSetChanged();
            }
        });

        if (orgWrapper.isLoadNoDepartment) {
            loadPartnerUsers(orgWrapper.enterpriseId);
            loadNoDepartmentUsers(orgWrapper.enterpriseId);
        }
    }

    /**
     * userType 1 picks both the eco_contract title and ListUserByPartnerRequest; any other value
     * picks eco_contract2 and ListAllChargeUserByPartner.
     */
    public void loadPartnerUsers(String enterpriseId) {
        final String title = getString(orgWrapper.userType == 1 ?
                R.string.eco_contract : R.string.eco_contract2);
        Response.ResponseCallback<List<EcoUser>> callback = new Response.ResponseCallback<List<EcoUser>>() {
            protected void handleUsers(List<EcoUser> users) {
                // Drops the reply if the fragment lost its activity or the activity is finishing;
                // an empty list adds nothing, not even the title.
                if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
                    return;
                }
                if (CollectionUtils2.isEmpty(users)) {
                    return;
                }
                List<AbsSpaceItemView> list = new ArrayList<>();
                SpaceTitleData title1 = SpaceTitleData.createOnlyTitle(title);
                // The title gets itemSort -2 and its users -1, set before addItems sorts; the
                // no-department section uses 7 and 8.
                title1.itemSort = -2;
                list.add(title1);
                for (EcoUser user : users) {
                    user.itemSort = -1;
                    // Every user is marked type 1, whatever the wrapper's userType is.
                    user.setUserType(1);
                    list.add(user);
                }
                adapter.addItems(list);
            }

            @Override
            protected void onFail(NetworkException error) {
                // Uses the application context, so the toast does not need the fragment to be
                // attached.
                Toast.makeText(AppContextHolder.getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(List<EcoUser> users) {
                handleUsers(users);
            }
        };
        PureJSONRequest request = (orgWrapper.userType == 1) ?
                new ListUserByPartnerRequest(callback, enterpriseId)
                :
                new ListAllChargeUserByPartner(callback, enterpriseId)
                ;
        // Asynchronous; the reply can arrive after the fragment has left, which is why handleUsers
        // checks the activity first.
        NetworkManager.getInstance().enqueue(request);
    }

    // 加载未分配部门成员
    public void loadNoDepartmentUsers(String enterpriseId) {
        final Response.ResponseCallback<List<EcoUser>> callback = new Response.ResponseCallback<List<EcoUser>>() {
            protected void handleUsers(List<EcoUser> users) {
                if (getActivity() == null || getContext() == null || getActivity().isFinishing()) {
                    return;
                }
                if (CollectionUtils2.isEmpty(users)) {
                    return;
                }
                List<AbsSpaceItemView> list = new ArrayList<>();
                SpaceTitleData title = SpaceTitleData.createOnlyTitle("未分配部门的成员");
                // The title sorts with itemSort 7 and its users with 8, and this title alone turns
                // off its own divider.
                title.itemSort = 7;
                title.setShowDivider(false);
                list.add(title);
                for (EcoUser user : users) {
                    user.itemSort = 8;
                    user.setUserType(1);
                    list.add(user);
                }
                adapter.addItems(list);
            }

            @Override
            protected void onFail(NetworkException error) {
                Toast.makeText(AppContextHolder.getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onSuccess(List<EcoUser> users) {
                handleUsers(users);
            }
        };
        GetNoDepartmentSpaceUserRequest request = new GetNoDepartmentSpaceUserRequest(callback);
        // The enterprise id is given through a setter rather than the constructor.
        request.setEnterpriseId(enterpriseId);
        NetworkManager.getInstance().enqueue(request);
    }
}
