/*
 * Builds the second-level space page. It restores the space wrapper and lists its partners and
 * role groups in a SpaceAdapter, turning each row check into a view-model load shown behind a
 * loading dialog. Partner rows take check state from the data manager's members of this space and
 * role-group rows from its departments, while the wrapper's isAll flag becomes the adapter's
 * selected flag. The whole list redraws whenever the view model's tag-change data fires.
 */
package com.galvonex.ecosystem.ui.second.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvenix.android.util.LoadingDialogHelper;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.eco.res.Eco2Resource;
import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.data.SpaceSelectionInfo;
import com.galvonex.ecosystem.selection.EcoItemBuilder;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.ui.main.EcoTagData;

/**
 * Second-level page for one space listing partners and role groups; as with the league page, the
 * wrapper lives in a field and also, as JSON, in the arguments, so re-creation restores it.
 */
public class SpaceSecondFragment extends Fragment {
    private static final String ARG_SPACE_WRAPPER = "spaceWrapper";
    /**
     * Set by newInstance; after re-creation it stays null until onViewCreated decodes the JSON
     * copy kept in the arguments.
     */
    private SpaceSelectionInfo spaceWrapper;
    private EcoSysViewModel viewModel;

    public static SpaceSecondFragment newInstance(SpaceSelectionInfo spaceWrapper) {

        Bundle args = new Bundle();
        // The arguments bundle keeps the wrapper as a Gson string, because only the arguments
        // survive the system re-creating the fragment.
        args.putString(ARG_SPACE_WRAPPER, new Gson().toJson(spaceWrapper));

        SpaceSecondFragment fragment = new SpaceSecondFragment();
        fragment.setSpaceWrapper(spaceWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSpaceWrapper(SpaceSelectionInfo spaceWrapper) {
        this.spaceWrapper = spaceWrapper;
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
        // The field is preferred; otherwise the wrapper is rebuilt from the arguments.
        // spaceWrapper must be non-null past here, because buildPartnerItems and the spaceId
        // lookups below read it.
        if (spaceWrapper == null && getArguments() != null) {
            spaceWrapper = new Gson().fromJson(getArguments().getString(ARG_SPACE_WRAPPER), SpaceSelectionInfo.class);
        }

        final SpaceAdapter adapter = new SpaceAdapter(getActivity(),
                EcoItemBuilder.buildPartnerItems(spaceWrapper), new SpaceAdapter.SpaceItemListener() {
            @Override
            public void onPartnerSelected(PartnerBean bean, boolean isChecked) {
                // The dialog opens before the load is requested. Unchecking also passes through
                // here, with isChecked false.
                LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                // The partner's space id, name and id, plus the new check state, go to
                // loadSpaceUsers.
                viewModel.loadSpaceUsers(bean.getSpaceId(), bean.getPartnerName(), 1, bean.getId(), null, isChecked, true);
            }

            @Override
            public void onRoleGroupSelected(RoleGroupsBean bean, boolean isChecked) {
                LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                // A role group is loaded by its name, space id and id, with the new check state
                // passed first.
                viewModel.loadSpaceMembers(isChecked, bean.getName(), bean.getSpaceId(), bean.getId());
            }
        }
                , viewModel.getDataManager().getSpaceMembers(spaceWrapper.spaceId)
                , viewModel.getDataManager().getSpaceDepartments(spaceWrapper.spaceId)
                , spaceWrapper.isAll);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Same divider setup as the league page: inset on the left, hidden where the adapter
        // reports.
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
        // Tied to the view lifecycle, so the observer goes away with this view; each tag change
        // redraws every row.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData ecoTagData) {
                adapter.notifyDataSetChanged();
            }
        });
    }


}
