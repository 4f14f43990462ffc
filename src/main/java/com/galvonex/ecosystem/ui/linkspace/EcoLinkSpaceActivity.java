/*
 * Lets the user pick which spaces and leagues to link, then returns the chosen ids to the caller.
 * Ids passed in the "spaces" and "leagues" intent extras are first put into one EcoSelection, so
 * those rows start checked. The view model then loads both lists, and each non-empty result is
 * appended to LinkSpaceAdapter, whose item callback reads and writes that same EcoSelection. On
 * confirm, the selected ids go back through Router under the intent's "callback_id" extra and the
 * screen closes.
 */
package com.galvonex.ecosystem.ui.linkspace;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.resource.eco.R;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.framework.router.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 关联生态圈
 */
public class EcoLinkSpaceActivity extends SwipeBackActivity {

    /**
     * Single holder of checked state, shared with the adapter's item callback; it must exist
     * before initView builds the adapter.
     */
    private EcoSelection selectionStore;
    private LinkSpaceAdapter linkSpaceAdapter;

    /**
     * Runs before the layout is set; the back button here finishes without delivering any
     * callback, so the caller gets no result from that path.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle("选择关联的生态圈");
        titleBar.setTitleBackgroundResource(R.color.bg1);
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.setBtnClose(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTitleDividelineVisible(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eco_act_space_select);
        initTitleBar(this);
        setStatusBarColor(R.color.bg1);
        // Created before the extras are read and before initView, because both of them fill or
        // hand on this store.
        selectionStore = new EcoSelection();
        if (getIntent().hasExtra("spaces")) {
            ArrayList<String> spaces = getIntent().getStringArrayListExtra("spaces");
            if (!CollectionUtils2.isEmpty(spaces)) {
                for (String s : spaces) {
                    selectionStore.addSpace(new SpaceBean(s), true);
                }
            }
        }
        if (getIntent().hasExtra("leagues")) {
            ArrayList<String> leagues = getIntent().getStringArrayListExtra("leagues");
            if (!CollectionUtils2.isEmpty(leagues)) {
                for (String s : leagues) {
                    selectionStore.addLeague(new LeagueBean(s), true);
                }
            }
        }
        // Must run before the observers and loads below, since their callbacks call
        // linkSpaceAdapter, which is only created here.
        initView();
        EcoSysViewModel viewModel = EcoSysViewModel.obtain(this);
        viewModel.getSpacesLiveData().observe(this, new Observer<List<SpaceBean>>() {
            @Override
            public void onChanged(List<SpaceBean> spaceBeans) {
                if (!CollectionUtils2.isEmpty(spaceBeans)) {
                    // The first element of each received list is flagged to show its section
                    // title, so each list gets one header; a null or empty list is ignored, which
                    // also keeps addItems from reading index 0 of an empty list.
                    List<AbsSpaceItemView> showDatas = new ArrayList<>(spaceBeans);
                    showDatas.get(0).setShowTitle(true);
                    linkSpaceAdapter.addItems(showDatas);
                }
            }
        });
        viewModel.getLeaguesLiveData().observe(this, new Observer<List<LeagueBean>>() {
            @Override
            public void onChanged(List<LeagueBean> leagueBeans) {
                if (!CollectionUtils2.isEmpty(leagueBeans)) {
                    List<AbsSpaceItemView> showDatas = new ArrayList<>(leagueBeans);
                    showDatas.get(0).setShowTitle(true);
                    linkSpaceAdapter.addItems(showDatas);
                }
            }
        });
        // Both loads report back only through the two observers above; the null argument is passed
        // as is.
        viewModel.loadSpaces(null);
        viewModel.loadLeagues(null);
    }

    private void initView() {
        final TextView confirmView = (TextView) findViewById(R.id.eco_bottom_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> spaces = selectionStore.getSelectedSpaceIds();
                List<String> leagues = selectionStore.getSelectedLeagueIds();
                // With nothing selected the screen stays open and shows a toast; at least one
                // space or league id is needed to confirm.
                if (spaces.isEmpty() && leagues.isEmpty()) {
                    Toast.makeText(EcoLinkSpaceActivity.this, "商务群必须关联一个生态圈或生态同盟", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Results are keyed by type: key 1 holds the space id list and key 2 the league id
                // list, so the receiver must read them by these keys.
                SparseArray<Object> selectedMap = new SparseArray<>(2);
                selectedMap.put(1, spaces);
                selectedMap.put(2, leagues);
                Router.deliverCallback(true, getIntent().getStringExtra("callback_id"), selectedMap);
                finish();
            }
        });
        RecyclerView spaceListView = (RecyclerView) findViewById(R.id.eco_space_select_list);
        spaceListView.setLayoutManager(new LinearLayoutManager(this));
        spaceListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.eco_dp_50, R.dimen.eco_dp_0)
                .sizeResId(R.dimen.eco_dp_05).colorResId(R.color.dividing_line).build()
        );
        // Second, 8dp divider in the background colour acts as a gap between sections;
        // shouldShowDivider's result is used as the hide flag, so this gap is drawn only below
        // position spaceCount - 1.
        spaceListView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .sizeResId(R.dimen.eco_dp_8).colorResId(R.color.bg1).visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int i, RecyclerView recyclerView) {
                        return linkSpaceAdapter.shouldShowDivider(i);
                    }
                }).build()
        );
        linkSpaceAdapter = new LinkSpaceAdapter(this, selectionStore);
        spaceListView.setAdapter(linkSpaceAdapter);
    }
}
