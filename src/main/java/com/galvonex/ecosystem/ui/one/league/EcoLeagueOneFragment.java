/*
 * Shows the enterprises of one league as a list whose rows can be opened or checked. newInstance
 * fills the fields and also writes them to the arguments; onViewCreated restores them from the
 * arguments when leagueId is still null, then builds the rows with EcoItemBuilder. It also fetches
 * the league's EcoOrgNode selection from the view model's data manager and hands both to
 * LeagueAdapter, whose delegate reads and writes that node. A row click shows a loading dialog and
 * asks the view model to load that enterprise's users. Each tag-change emission from the view
 * model redraws the whole list so the checkboxes follow the shared selection.
 */
package com.galvonex.ecosystem.ui.one.league;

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
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.LoadingDialogHelper;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.eco.res.R;
import com.galvonex.ecosystem.selection.EcoItemBuilder;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.main.EcoTagData;

import java.util.List;

/**
 * 伙伴模式打开后的列表展示fragment
 */
public class EcoLeagueOneFragment extends Fragment {
    private static final String TAG = "EcoLeagueOneFragment";
    private static final String ARG_LEAGUE_ID = "leagueId";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_ENTERPRISE_BEANS = "enterpriseBeans";
    /**
     * Set in onViewCreated from the host activity, so it is null before the view exists.
     */
    private EcoSysViewModel viewModel;
    /**
     * Can be null after a restore, because Gson writes a null list as the JSON literal null and
     * reads it back as null.
     */
    private List<LeagueEnterpriseBean> enterpriseBeans;
    private boolean checked;
    /**
     * Also serves as the restore marker: onViewCreated reads the arguments only while this is
     * still null.
     */
    private String leagueId;

    /**
     * Arguments are kept in fields and also in the arguments Bundle (the beans as JSON), so a
     * fragment recreated by the system restores them.
     */
    public static EcoLeagueOneFragment newInstance(String leagueId,boolean checked,
                                                   List<LeagueEnterpriseBean> enterpriseBeans) {
        EcoLeagueOneFragment fragment = new EcoLeagueOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAGUE_ID, leagueId);
        args.putBoolean(ARG_CHECKED, checked);
        args.putString(ARG_ENTERPRISE_BEANS, new Gson().toJson(enterpriseBeans));
        fragment.setArguments(args);
        fragment.setLeagueId(leagueId);
        fragment.setChecked(checked);
        fragment.setEnterpriseBeans(enterpriseBeans);
        return fragment;
    }

    /**
     * Only assigns the field; the arguments Bundle is written by newInstance alone, so a value set
     * here alone is lost if the fragment is recreated.
     */
    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    public void setEnterpriseBeans(List<LeagueEnterpriseBean> enterpriseBeans) {
        this.enterpriseBeans = enterpriseBeans;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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
        // A fragment rebuilt by the system has empty fields but keeps its arguments, so all three
        // values are read back together here.
        if (leagueId == null && getArguments() != null) {
            leagueId = getArguments().getString(ARG_LEAGUE_ID);
            checked = getArguments().getBoolean(ARG_CHECKED);
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // LeagueEnterpriseBean objects rather than generic maps.
            enterpriseBeans = new Gson().fromJson(getArguments().getString(ARG_ENTERPRISE_BEANS),
                    new TypeToken<List<LeagueEnterpriseBean>>() {}.getType());
        }

        // These rows are what LeagueAdapter renders; LeagueEnterpriseDelegate is matched only to
        // LeagueEnterpriseBean items among them.
        List<AbsSpaceItemView> dataList = EcoItemBuilder.buildLeagueItems(leagueId, enterpriseBeans);

        // The same node object goes to the adapter, so checks made in the list and the league's
        // stored selection stay one state.
        final EcoOrgNode selection = viewModel.getDataManager().getLeagueMembers(leagueId);
        final LeagueAdapter leagueAdapter = new LeagueAdapter(getActivity(), dataList, checked,
                new SelectionListener<LeagueEnterpriseBean>() {
                    @Override
                    public void notifyItemClick(final int position, final LeagueEnterpriseBean bean, final boolean wantChecked) {
                        // Shown with an empty message; nothing in this fragment dismisses it.
                        LoadingDialogHelper.getInstance().showLoading(getActivity(), "");
                        // The request carries the league id, the enterprise's id and name, and the
                        // check state the click asks for.
                        viewModel.loadLeagueUsers(leagueId, bean.getId(),
                                null, bean.getName(), wantChecked, true);
                    }


                    // Left empty because LeagueEnterpriseDelegate has already added or removed the
                    // tag on the selection node before calling this.
                    @Override
                    public void onCheckChanged(int position, LeagueEnterpriseBean bean, boolean isSelected) {

                    }


                }, selection);

        final RecyclerView rv = view.findViewById(R.id.eco_fm_child_rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Unlike the space list, no visibility provider is set, so a divider is drawn under every
        // row.
        rv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .marginResId(R.dimen.eco_dp_50, R.dimen.eco_dp_0)//分割线左侧留空
                .sizeResId(R.dimen.eco_dp_05)//分割线高度
                .colorResId(R.color.dividing_line)//分割线颜色
                .build());
        rv.setAdapter(leagueAdapter);
        // Observed with the view lifecycle as owner, so the observer is removed when the view is
        // destroyed and a rebuilt view registers only its own observer.
        viewModel.getTagChangeData().observe(getViewLifecycleOwner(), new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData ecoTagData) {
                // A full rebind makes every row call isItemChecked again, which rereads the
                // selection node.
                leagueAdapter.notifyDataSetChanged();
            }
        });
    }
}
