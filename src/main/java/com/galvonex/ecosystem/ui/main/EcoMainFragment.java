/*
 * Shows one list of spaces and leagues taken from a view model obtained through the host activity,
 * and turns a check on a row into either a direct selection or a load request. onViewCreated
 * builds the RecyclerView and its adapter, registers three observers on the view model's LiveData,
 * and then starts loads only for the lists not yet held. Each non-empty spaces or leagues emission
 * is appended to the adapter with its first item marked to show a section title, while a tag
 * change only redraws the rows. The group id comes from newInstance or, after the system recreates
 * the fragment, from the arguments Bundle.
 */
package com.galvonex.ecosystem.ui.main;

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

import com.melvenix.android.util.LoadingDialogHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.res.base.R;

import java.util.ArrayList;
import java.util.List;

public class EcoMainFragment extends Fragment {

    private static final String TAG = "EcoMainFragment";
    /**
     * Bundle key for the group id; newInstance writes it and onViewCreated reads it back, so both
     * must use the same key.
     */
    private static final String ARG_GROUP_ID = "groupId";

    /**
     * Null after recreation until onViewCreated restores it from the arguments.
     */
    private String groupId;
    /**
     * Kept as a field because the LiveData observers, registered after the adapter is built, add
     * items to it and redraw it.
     */
    private EcoMainListAdapter adapter;

    /**
     * The group id is kept in a field and also in the arguments Bundle, so a fragment the system
     * recreates can restore its groupId.
     */
    public static EcoMainFragment newInstance(String groupId) {
        EcoMainFragment childFragment = new EcoMainFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GROUP_ID, groupId);
        childFragment.setArguments(args);
        childFragment.setGroupId(groupId);
        return childFragment;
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
        EcoSysViewModel viewModel = EcoSysViewModel.obtain(getActivity());

        RecyclerView rvContent = view.findViewById(R.id.eco_fm_child_rv);
        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Dividers get a left margin of eco_dp_50, a right margin of eco_dp_0 and a thickness of
        // eco_dp_05.
        rvContent.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(R.dimen.eco_dp_50, R.dimen.eco_dp_0)
                .sizeResId(R.dimen.eco_dp_05)
                .colorResId(R.color.dividing_line)
                .build());
        // The adapter shares the data manager's space selection, and the final true reaches
        // SpaceItemDelegate as showOrgArrow.
        rvContent.setAdapter(adapter = new EcoMainListAdapter(getActivity(), viewModel.getDataManager().getSpaceSelection(), new SelectionListener<AbsSpaceItemView>() {
            @Override
            public void onCheckChanged(int position, AbsSpaceItemView itemData, boolean checked) {
                // The new checked state is stored on the item itself before any branch runs.
                itemData.setChecked(checked);
                if (itemData instanceof SpaceBean) {
                    SpaceBean spaceBean = (SpaceBean)itemData;
                    // A main-enterprise space is published at once as the selected space; any
                    // other space shows a loading dialog and loads its users, whether it was
                    // checked or unchecked, passing the checked flag on.
                    if (spaceBean.isMainEnterprise()) {
                        viewModel.getSelectedSpaceLiveData().setValue(spaceBean);
                    } else {
                        LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                        viewModel.loadSpaceUsers(spaceBean.getId(), spaceBean.getName(), spaceBean.getUserType(), spaceBean.getPartnerId(), null, checked, true);
                    }
                } else if (itemData instanceof LeagueBean) {
                    // A league, by contrast, always loads its enterprises behind a loading dialog.
                    LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                    viewModel.loadLeagueEnterprises((LeagueBean) itemData);
                }
            }

            // Expand clicks need no handling here.
            @Override
            public void notifyItemClick(int position, AbsSpaceItemView itemData, boolean toExpanded) {

            }
        }, true));

        // Null or empty lists are skipped, which matters because both setShowTitle here and
        // EcoMainListAdapter.addItems read element 0.
        viewModel.getSpacesLiveData().observe(getViewLifecycleOwner(), spaceBeans -> {
            if (!CollectionUtils2.isEmpty(spaceBeans)) {
                // The copy widens the list to the common item type; marking its first item makes
                // SpaceItemDelegate show the section title on that row.
                List<AbsSpaceItemView> items = new ArrayList<>(spaceBeans);
                items.get(0).setShowTitle(true);
                adapter.addItems(items);
            }
        });
        // Leagues go through the same path, getting their own titled first row.
        viewModel.getLeaguesLiveData().observe(getViewLifecycleOwner(), leagueBeans -> {
            if (!CollectionUtils2.isEmpty(leagueBeans)) {
                List<AbsSpaceItemView> items = new ArrayList<>(leagueBeans);
                items.get(0).setShowTitle(true);
                adapter.addItems(items);
            }
        });
        // A tag change carries no list data; the redraw makes every row read its checked state
        // from the selection model again.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData ecoTagData) {
                adapter.notifyDataSetChanged();
            }
        });
        // Loads start only after the observers are registered, and only for a list the view model
        // does not hold yet: a held list reaches the new observers as it is.
        if (groupId == null && getArguments() != null) {
            // A recreated fragment loses the field that newInstance set, so the copy kept in the
            // Bundle restores it.
            groupId = getArguments().getString(ARG_GROUP_ID);
        }
        // Null means the list was never delivered; a held list, even an empty one, is not loaded
        // again.
        if (viewModel.getSpacesLiveData().getValue() == null) {
            viewModel.loadSpaces(groupId);
        }
        if (viewModel.getLeaguesLiveData().getValue() == null) {
            viewModel.loadLeagues(groupId);
        }
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
