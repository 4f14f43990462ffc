/*
 * Shows recommended external contacts by choosing which fragment fills the container from a
 * progress value that a presenter reports back. On creation it sets the layout and title bar,
 * copies the web-side recommendation update time into the local one, and posts a RefreshEvent on
 * the bus. It then creates the presenter, binds this activity as its view and asks it to refresh.
 * The presenter drives the screen through startLoading and onLoadingProgress, which show the
 * loading dialog and swap fragments. The title bar's right button opens the mobile contact
 * selector, flagged as coming from the add-external-friend path.
 */
package com.galvonex.contact.extfriends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.RefreshEvent;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.ui.contract.RefreshContract;
import com.galvonex.ui.fragment.ExtraFriendRecommendOnlyFragment;
import com.galvonex.ui.fragment.ExtraFriendsRecommendAndLocalContactFragment;
import com.galvonex.ui.presenter.PartnerNumPresenter;
import com.galvonex.ui.view2.LoadingView;

/**
 * 外部联系人推荐页面
 */
public class ExtraFriendRecommendActivity extends SwipeBackActivity implements LoadingView {


    ExtraFriendRecommendOnlyFragment recommendOnlyFragment;

    ExtraFriendsRecommendAndLocalContactFragment recommendAndContactFragment;

    FragmentTransaction fragmentTransaction;

    RefreshContract presenter;



    /**
     * Progress value that selects the combined recommendation-and-local-contacts fragment; any
     * other value passed to onLoadingProgress selects the recommendation-only fragment.
     */
    private int contactTabType = 1;
    /**
     * 初始化Presenter
     */
    private void initPresenter() {
        presenter = new PartnerNumPresenter();
        presenter.bindView(this);
        // Binding comes before refresh, so the presenter already has this activity as its
        // LoadingView when the refresh starts.
        presenter.refresh();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.colleague_fragment_new_partners);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,"");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightBtnText(getResources().getString(R.string.colleatue_tab_add));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("intent_isfrom_newsmsgfragment_add_extfriend",true);
                intent.setClass(ExtraFriendRecommendActivity.this, MobileContactSelectorActivity.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void startLoading() {
        // Shows the shared loading dialog with an empty message. hideLoading does nothing, so the
        // dialog is dismissed only on the combined-fragment branch of onLoadingProgress.
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "");
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoadingProgress(int progress) {
        // Stops before any fragment transaction once the activity can no longer show it.
        if (ActivityUtils.isActivityGone(this)) {
            return;
        }
        KDBaseFragment fragment ;
        // Example: with contactTabType 1, progress 1 shows the combined fragment, while progress 0
        // or 2 shows the recommendation-only fragment. Each call builds a new fragment that
        // replaces whatever is in fragment_container.
        if (progress == contactTabType) {
            if (LoadingDialogHelper.getInstance().isShowing()) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            recommendAndContactFragment = new ExtraFriendsRecommendAndLocalContactFragment();
            fragment = recommendAndContactFragment;
            fragmentTransaction.replace(R.id.fragment_container,fragment);
        }else {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            recommendOnlyFragment = new ExtraFriendRecommendOnlyFragment();
            fragment = recommendOnlyFragment;
            fragmentTransaction.replace(R.id.fragment_container,fragment);
        }
        // commitAllowingStateLoss lets the swap go through even if the presenter reports after the
        // activity state was saved, at the cost that the change may be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extfriend_recommend_main);
        initTitleBar(this);
        // Runs before the RefreshEvent is posted and before the presenter starts loading.
        UserPrefs.setRecommendExtFriendUpdateTime(UserPrefs.getRecommendExtFriendWebUpdateTime());
        BusProvider.post(new RefreshEvent());
        initPresenter();
    }

}
