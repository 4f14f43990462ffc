/*
 * Hosts a drill-down picker for spaces, leagues, organisations and people, with a breadcrumb on
 * top and a bar of selected tags at the bottom. A root fragment is added once; after that, each
 * view-model result opens a new fragment on the back stack through showFragment, which also
 * appends a breadcrumb entry whose uuid is both the fragment tag and the back-stack name. Back,
 * breadcrumb taps and confirm pop or finish while keeping navigationItems one entry longer than
 * the back stack once anything is pushed. Confirm either finishes, delivers the user details at
 * once, or asks the view model to exchange users and delivers when the person-details result
 * arrives.
 */
package com.galvonex.ecosystem.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.resource.eco.R;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.ecosystem.data.LeagueEnterpriseWrapper;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.data.SpaceSelectionInfo;
import com.galvonex.ecosystem.model.EcoSysViewModel;
import com.galvonex.ecosystem.ui.one.league.EcoLeagueOneFragment;
import com.galvonex.ecosystem.ui.one.space.SpaceOneFragment;
import com.galvonex.ecosystem.ui.second.league.LeagueSecondFragment;
import com.galvonex.ecosystem.ui.second.space.SpaceSecondFragment;
import com.galvonex.ecosystem.ui.user.SpaceUserFragment;
import com.galvonex.framework.router.Router;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Description:  主页面
 */
public class EcoMainActivity extends SwipeBackActivity {

    private static final String TAG = "EcoMainActivity";
    /**
     * Tag of the root fragment added in onCreate on a fresh start, and also the uuid of the first
     * breadcrumb entry.
     */
    private String rootUuid = UUID.randomUUID().toString();
    private RecyclerView navigationRecycler, bottomRecycler;
    private EcoNavigationAdapter navigationAdapter;
    private EcoBottomTagAdapter bottomTagAdapter;
    /**
     * Breadcrumb entries: index 0 is the root and each later entry matches one back-stack entry by
     * uuid. The list is empty while only the root fragment is shown.
     */
    private List<NavigationItem> navigationItems;
    private TextView confirmButton;
    private EcoSysViewModel viewModel;
    /**
     * Optional id read from the intent and handed to the root fragment.
     */
    private String groupId;

    /**
     * Pushes a fragment and its breadcrumb entry. rootTitle only matters on the first push, when
     * the root entry is created: from an empty list, pushing A gives entries [root, A] and one
     * back-stack entry named by A's uuid. The same uuid serves as tag and back-stack name so
     * popToLevel can pop by it. commitAllowingStateLoss lets a push that arrives after state is
     * saved go through instead of throwing.
     */
    private void showFragment(Fragment fragment, String navigationTitle, String rootTitle) {
        navigationRecycler.setVisibility(View.VISIBLE);
        if (navigationItems.size() == 0) {
            navigationItems.add(new NavigationItem(rootTitle, rootUuid));
        }
        String fragmentUuid = UUID.randomUUID().toString();
        navigationItems.add(new NavigationItem(navigationTitle, fragmentUuid));
        navigationAdapter.notifyDataSetChanged();
        navigationRecycler.smoothScrollToPosition(navigationAdapter.getItemCount() - 1);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment, fragmentUuid)
                .addToBackStack(fragmentUuid)
                .commitAllowingStateLoss();
    }

    /**
     * Most result observers dismiss the shared loading dialog before acting, since confirm shows
     * it before exchangeUsers; a null result opens nothing.
     */
    private void observeViewModel() {
        viewModel = EcoSysViewModel.obtain(this);
        viewModel.getSelectedSpaceLiveData().observe(this, new Observer<SpaceBean>() { // 进入生态圈 fragment
            @Override
            public void onChanged(SpaceBean spaceBean) {
                if (spaceBean != null) {
                    SpaceOneFragment spaceOneFragment = SpaceOneFragment.newInstance(spaceBean);
                    showFragment(spaceOneFragment, spaceBean.getName(), ResourceUtils.getString2(R.string.eco_space_text));
                }
            }
        });
        viewModel.getLeagueEnterprisesLiveData().observe(this, new Observer<LeagueEnterpriseWrapper>() {
            @Override
            public void onChanged(LeagueEnterpriseWrapper wrapper) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if(wrapper!=null&&wrapper.leagueBean!=null) {
                    EcoLeagueOneFragment leagueOneFragment = EcoLeagueOneFragment
                            .newInstance(wrapper.leagueBean.getId(), wrapper.leagueBean.isChecked(), wrapper.enterpriseBeans);
                    showFragment(leagueOneFragment, wrapper.leagueBean.getName(), ResourceUtils.getString2(R.string.eco_league_text));
                }
            }
        });
        // Unlike the other loaders, a null member result is reported with a toast instead of being
        // silently ignored.
        viewModel.getSpaceMembersLiveData().observe(this, new Observer<SpaceSelectionInfo>() {
            @Override
            public void onChanged(SpaceSelectionInfo selectionInfo) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (selectionInfo != null) {
                    SpaceSecondFragment spaceSecondFragment = SpaceSecondFragment.newInstance(selectionInfo);
                    showFragment(spaceSecondFragment, selectionInfo.title, selectionInfo.enterpriseName);
                } else {
                    Toast.makeText(EcoMainActivity.this, "该节点没有更多数据了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        viewModel.getNoGroupPartnersLiveData().observe(this, new Observer<SpaceSelectionInfo>() {
            @Override
            public void onChanged(SpaceSelectionInfo selectionInfo) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (selectionInfo != null) {
                    SpaceSecondFragment spaceSecondFragment = SpaceSecondFragment.newInstance(selectionInfo);
                    showFragment(spaceSecondFragment, selectionInfo.title, selectionInfo.enterpriseName);
                }
            }
        });
        viewModel.getSpaceOrgLiveData().observe(this, new Observer<EcoOrgWrapper>() {
            @Override
            public void onChanged(EcoOrgWrapper ecoOrgWrapper) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (ecoOrgWrapper == null) return;
                SpaceUserFragment spaceUserFragment = SpaceUserFragment.newInstance(ecoOrgWrapper);
                showFragment(spaceUserFragment, ecoOrgWrapper.title, ResourceUtils.getString2(R.string.eco_space_text));
            }
        });
        viewModel.getLeagueOrgLiveData().observe(this, new Observer<EcoOrgWrapper>() {
            @Override
            public void onChanged(EcoOrgWrapper ecoOrgWrapper) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (ecoOrgWrapper == null) return;
                LeagueSecondFragment leagueSecondFragment = LeagueSecondFragment.newInstance(ecoOrgWrapper);
                // A null root title is passed, so if this is the first push the root breadcrumb
                // entry has no title.
                showFragment(leagueSecondFragment, ecoOrgWrapper.title, null);
            }
        });
        // Result of the exchangeUsers call started by confirm. The fetched people are appended to
        // the list returned by getUserDetails, the combined list is delivered only if it is
        // non-empty, and the screen finishes either way.
        viewModel.getPersonDetailsLiveData().observe(this, new Observer<List<PersonDetail>>() {
            @Override
            public void onChanged(List<PersonDetail> personDetails) {
                LoadingDialogHelper.getInstance().dismissLoading();
                List<PersonDetail> details = viewModel.getDataManager().getUserSelection().getUserDetails();
                if (!CollectionUtils2.isEmpty(personDetails)) {
                    details.addAll(personDetails);
                }
                if (!details.isEmpty())
                    Router.deliverCallback(true, getIntent().getStringExtra("callback_id"), details);
                finish();
            }
        });
        // Tag add and remove events mirror the view model's selection into the bottom bar. A tag
        // tap calls viewModel.removeTag instead of changing the adapter, so in this class the bar
        // changes only through these two observers.
        viewModel.getTagAddedLiveData().observe(this, new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData tagData) {
                bottomTagAdapter.addTag(tagData);
            }
        });
        viewModel.getTagRemovedLiveData().observe(this, new Observer<EcoTagData>() {
            @Override
            public void onChanged(EcoTagData tagData) {
                bottomTagAdapter.removeTag(tagData);
            }
        });
    }

    /**
     * Tapping a breadcrumb entry pops back to that level using the entry's uuid and its position.
     */
    private void initNavigation() {
        navigationRecycler = (RecyclerView) findViewById(R.id.eco_act_main_rv_navigation);
        navigationItems = new ArrayList<>();
        navigationAdapter = new EcoNavigationAdapter(this, navigationItems, new EcoNavigationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, NavigationItem item) {
                popToLevel(item.getUuid(), position);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        navigationRecycler.setLayoutManager(manager);
        navigationRecycler.setAdapter(navigationAdapter);
    }

    private void initBottomBar() {
        bottomRecycler = (RecyclerView) findViewById(R.id.eco_bottom_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        bottomTagAdapter = new EcoBottomTagAdapter(this, new EcoBottomTagAdapter.TagClickListener() {
            @Override
            public void onTagClick(int position, EcoTagData data) {
                viewModel.removeTag(data);
            }
        });
        bottomRecycler.setLayoutManager(manager);
        bottomRecycler.setAdapter(bottomTagAdapter);

        confirmButton = (TextView) findViewById(R.id.eco_bottom_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Three cases. An empty data container with no user details finishes without a
                // result. A non-empty data container shows loading and calls exchangeUsers, whose
                // answer arrives in the person-details observer. Otherwise the existing user
                // details are delivered under callback_id and the screen closes.
                if (viewModel.getDataContainer().isEmpty() && viewModel.getDataManager().getUserSelection().getUserDetails().isEmpty()) {
                    finish();
                } else if (!viewModel.getDataContainer().isEmpty()) {
                    LoadingDialogHelper.getInstance().showLoadingMessage(EcoMainActivity.this,"");
                    viewModel.exchangeUsers();
                } else if (viewModel.getDataContainer().isEmpty() && !viewModel.getDataManager().getUserSelection().getUserDetails().isEmpty()) {
                    List<PersonDetail> details = viewModel.getDataManager().getUserSelection().getUserDetails();
                    Router.deliverCallback(true, getIntent().getStringExtra("callback_id"), details);
                    finish();
                }

            }
        });
    }

    /**
     * @param backCallback 回到指定的页面
     * @param position     层级对应的位置
     */
    private void popToLevel(String backCallback, int position) {
        // Position 0 is the root. The first pushed back stack entry and everything above it are
        // popped, and the breadcrumb is cleared and hidden.
        if (position == 0) {
            // The root fragment was added without a back-stack name, so the entry at index 1 is
            // popped inclusively instead; this needs at least two breadcrumb entries, which exist
            // whenever the breadcrumb has been filled by showFragment.
            getSupportFragmentManager().popBackStack(navigationItems.get(1).getUuid(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            navigationItems.clear();
            navigationRecycler.setVisibility(View.GONE);
        } else {
            // Flag 0 keeps the named entry and pops only those above it. For example, with entries
            // [root, A, B, C], tapping B at position 2 pops C and trims the list to [root, A, B].
            getSupportFragmentManager().popBackStack(backCallback, 0);
            navigationItems.subList(position + 1, navigationItems.size()).clear();
            navigationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The close button finishes without delivering a result. The top-left button goes through
     * onBackPressed, so it follows the same back-stack and breadcrumb rules.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.eco_space_text);
        titleBar.setTitleBackgroundResource(R.color.bg1);
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.setPopUpBtnStatus(View.GONE);
        titleBar.setBtnClose(View.INVISIBLE);
        titleBar.getBtn_close().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleBar.setTitleDividelineVisible(View.GONE);
    }

    /**
     * Keeps breadcrumbs in step with the back stack. With no pushed fragments, back acts as
     * confirm. Popping the last pushed fragment clears and hides the breadcrumb, since only the
     * root would remain. Otherwise the last entry is dropped, so 3 back-stack entries and 4
     * entries become 2 and 3.
     */
    @Override
    public void onBackPressed() {
        int fCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fCount == 0) {
            confirmButton.performClick();
        } else if (fCount == 1) {
            navigationItems.clear();
            navigationRecycler.setVisibility(View.GONE);
            getSupportFragmentManager().popBackStack();
        } else {
            navigationItems.remove(navigationItems.size() - 1);
            navigationAdapter.notifyDataSetChanged();
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The navigation and bottom adapters are created before observeViewModel because the observers
     * write to them, and groupId is read before the root fragment is built from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eco_act_main);
        initTitleBar(this);
        setStatusBarColor(R.color.bg1);
        initNavigation();
        initBottomBar();
        observeViewModel();
        if (getIntent().hasExtra("groupId")) {
            groupId = getIntent().getStringExtra("groupId");
        }
        // On a restore the fragment manager brings back the root and the pushed fragments itself,
        // so only the breadcrumb that matches its back stack is read back.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    EcoMainFragment.newInstance(groupId), rootUuid).commitAllowingStateLoss();
        } else {
            navigationItems.addAll(ResourceUtils.<List<NavigationItem>>cast(savedInstanceState.getSerializable("navigationItems")));
        }
    }

    /**
     * A new ArrayList copy is stored so the Bundle receives a Serializable list; the entries
     * themselves must also be serializable for it to be written.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("navigationItems", new ArrayList<>(navigationItems));
    }
}
