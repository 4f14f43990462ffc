/*
 * Shows one space's role groups and its no-partner row in a list with dividers. newInstance keeps
 * the SpaceBean in a field and in the arguments as JSON; onViewCreated restores it when the field
 * is null and builds the rows with EcoItemBuilder. SpaceAdapter gets the bean's checked flag, one
 * listener per row type, and the view model's data manager as the registry for selection state. A
 * group click loads that group's members and a no-partner click loads the ungrouped partners, each
 * behind a loading dialog. The adapter decides which dividers to hide, and every tag-change
 * emission redraws the list.
 */
package com.galvonex.ecosystem.ui.one.space;

import android.os.Bundle;
import android.util.Log;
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
import com.melvenix.android.util.ResourceUtils;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.eco.res.R;
import com.galvonex.ecosystem.selection.EcoItemBuilder;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.main.EcoTagData;

import java.util.List;

/**
 * 空间页singleFragment
 */
public class SpaceOneFragment extends Fragment {
    private static final String TAG = "SpaceOneFragment";
    private static final String ARG_SPACE_BEAN = "spaceBean";
    /**
     * Null until newInstance or the restore in onViewCreated fills it.
     */
    private SpaceBean spaceBean;
    private EcoSysViewModel viewModel;

    /**
     * The bean is kept in a field and also, as JSON, in the arguments Bundle, so a fragment the
     * system recreates can restore its spaceBean.
     */
    public static SpaceOneFragment newInstance(SpaceBean spaceBean) {
        SpaceOneFragment fragment = new SpaceOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SPACE_BEAN, new Gson().toJson(spaceBean));
        fragment.setArguments(args);
        fragment.setSpaceBean(spaceBean);
        return fragment;
    }

    public void setSpaceBean(SpaceBean spaceBean) {
        this.spaceBean = spaceBean;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eco_fm_child, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated: ");
        viewModel = EcoSysViewModel.obtain(getActivity());
        if (spaceBean == null && getArguments() != null) {
            // Gson returns null when the argument string is absent.
            spaceBean = new Gson().fromJson(getArguments().getString(ARG_SPACE_BEAN), SpaceBean.class);
        }
        // spaceBean must be non-null from here on, since its checked flag is read directly below.
        List<AbsSpaceItemView> dataList = EcoItemBuilder.buildRoleGroupItems(spaceBean);
        // The bean's checked flag makes rows of both types checkable or not at once.
        final SpaceAdapter spaceAdapter = new SpaceAdapter(getActivity(), dataList, spaceBean.isChecked(),
                new SelectionListener<RoleGroupsBean>() {
                    @Override
                    public void notifyItemClick(int position, final RoleGroupsBean bean, boolean wantChecked) {
                        LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                        // Arguments are the wanted check state, the group's name, its space id and
                        // its own id.
                        viewModel.loadSpaceMembers(wantChecked, bean.getName(),
                                bean.getSpaceId(),bean.getId());
                    }

                    @Override
                    public void onCheckChanged(int position, RoleGroupsBean bean, boolean isSelected) {

                    }
                }, new SelectionListener<SpaceNoPartnerData>() {
            @Override
            public void notifyItemClick(int position, SpaceNoPartnerData object, boolean wantChecked) {
                LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                // Uses the same string resource the row shows as its name.
                viewModel.loadNoGroupPartners(wantChecked, ResourceUtils.getString(R.string.eco_no_partner), object.getSpaceId());
            }

            @Override
            public void onCheckChanged(int position, SpaceNoPartnerData object, boolean isSelected) {

            }
        }, viewModel.getDataManager());


        final RecyclerView rv = view.findViewById(R.id.eco_fm_child_rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(R.dimen.eco_dp_50, R.dimen.eco_dp_0)//分割线左侧留空
                .sizeResId(R.dimen.eco_dp_05)//分割线高度
                .colorResId(R.color.dividing_line)//分割线颜色
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int i, RecyclerView recyclerView) {
                        return spaceAdapter.isDividerHidden(i);
                    }
                })
                .build());
        rv.setAdapter(spaceAdapter);
        // The observer's owner is the fragment's view, so a rebuilt view drops the old
        // observer.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData ecoTagData) {
                // A full rebind makes both delegates requery the registry for each row's checked
                // state.
                spaceAdapter.notifyDataSetChanged();
            }
        });
    }
}
