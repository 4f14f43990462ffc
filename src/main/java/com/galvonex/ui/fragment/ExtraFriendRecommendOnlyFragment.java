/*
 * Shows a searchable, paged list of recommended partners below a search header, and leaves all
 * data work to an ExtraFriendRecommendPresenter bound to this fragment as its RecommendView.
 * onViewCreated builds the screen in a fixed order: the list view, then the header, then the
 * adapter over personList, then the presenter, then the listeners that use all of these. The
 * presenter drives the screen through the view callbacks. onRecommendPartners refills personList,
 * and showRecommendList, hideRecommendList and showEmptyView move the footer state that gates
 * paging. A tapped row opens a detail screen with request code 1, and a result that asks for a
 * refresh makes the presenter reload.
 */
package com.galvonex.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.ui.adapter.RecommendPartnerAdapter;
import com.galvonex.ui.contract.PhoneContactContract;
import com.galvonex.ui.presenter.ExtraFriendRecommendPresenter;
import com.galvonex.ui.view2.RecommendView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class ExtraFriendRecommendOnlyFragment extends KDBaseFragment implements RecommendView {

    ImageView clearButton;
    TextView searchButton;
    EditText searchEdit;
    private View headerView;

    /**
     * LoadingFooter whose state (Idle, Loading or TheEnd) decides whether onScroll may request
     * another page.
     */
    private LoadingFooter footer;
    private PhoneContactContract presenter;
    /**
     * Page number sent to presenter.showCount when scrolling reaches the end; it starts at 2 and
     * rises by one on each hideRecommendList call.
     */
    private int pageNo = 2;
    private IndexableListView listView;
    LinearLayout footerLayout;
    LinearLayout containerLayout;
    LinearLayout titleLayout;

    /**
     * Backing list handed to the adapter; callbacks refill it in place, and the item handlers
     * index into it after subtracting header rows.
     */
    private List<RecommendPartnerInfo> personList;
    RecommendPartnerAdapter adapter;
    private boolean noMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_extrafriend_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: addHeader and initAdapter use listView, and initListeners needs the
        // header's search views and the adapter, so each step must follow the steps whose fields
        // it reads.
        initListView();
        addHeader();
        initAdapter();
        initPresenter();
        initListeners();
    }

    private void initAdapter(){
        personList = new ArrayList<>();
        adapter = new RecommendPartnerAdapter(mActivity, personList);
        // setAdapter runs after addHeader, because older ListView versions accept addHeaderView
        // only before an adapter is set.
        listView.setAdapter(adapter);
    }

    private void initPresenter(){
        presenter = new ExtraFriendRecommendPresenter(mActivity);
        // Progress display is turned off and the view is bound before start, so the presenter's
        // first callbacks already reach this fragment.
        presenter.setProgress(false);
        presenter.bindView(this);
        presenter.start();
    }
    private void initListView(){
        // The list is looked up through the host activity, not through the view passed to
        // onViewCreated.
        listView = mActivity.findViewById(R.id.mListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);

        footer = new LoadingFooter(mActivity);
        // Idle lets the first end-of-list scroll request a page.
        footer.setState(LoadingFooter.State.Idle);
    }
    private void initListeners(){
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below, which hides this button and sends
                // an empty keyword to the presenter.
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; an empty string hides the clear button and any
                // text shows it.
                String wantString = searchEdit.getText().toString();
                if (wantString != null && wantString.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so a query of only spaces reaches the presenter as
                // empty; the true flag goes with every change.
                String keyword = s.toString().trim();
                presenter.updateStatus(keyword, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on the search header are ignored.
                if (view == headerView)
                    return;
                if (position < 0 || personList == null || personList.isEmpty())
                    return;
                // ListView positions count header rows, so with the one search header a tap at
                // position 1 maps to personList index 0.
                int realPosition = position - listView.getHeaderViewsCount();
                if(realPosition < 0)
                    return;
                RecommendPartnerInfo partnerInfo = personList.get(realPosition);
                // The first tap on an unread row marks it read and redraws the list before the
                // detail screen opens.
                if(!partnerInfo.isRead()){
                    partnerInfo.setRead(true);
                    adapter.notifyDataSetChanged();
                }
                if (partnerInfo != null) {
                    PersonDetail detail = new PersonDetail();
                    // The detail id is the partner's user id with AppConfig.extSuffix appended.
                    detail.id = partnerInfo.getUserId() + AppConfig.extSuffix;
                    detail.name = partnerInfo.getName();
                    detail.defaultPhone = partnerInfo.getPhone();
                    // Status 2 opens the partner detail screen and every other status opens the
                    // person detail screen; both use request code 1, which onActivityResult
                    // checks.
                    if (partnerInfo.getStatus() == 2) {
                        ActivityIntentTools.startPartnerDetailForResult(ExtraFriendRecommendOnlyFragment.this, detail, 1);
                    } else {
                        ActivityIntentTools.startPersonDetailForResult(ExtraFriendRecommendOnlyFragment.this, detail, 1);
                    }
                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog shows the delete-confirm text; the listener passed after the confirm
                // label calls presenter.showTab with the same header-adjusted index as a tap, so
                // position 3 gives index 2.
                DialogUtils.showTwoButtonDialog(mActivity, "",
                        getString(R.string.extfriend_recommend_delete_confirm),
                        getString(R.string.extfriend_recommend_cancel),
                        null, getString(R.string.extfriend_recommend_confirm), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                if (v == headerView)
                                    return;
                                if (position < 0 || personList == null || personList.isEmpty())
                                    return;
                                int realPosition = position -
                                        listView.getHeaderViewsCount();
                                if(realPosition < 0)
                                    return;
                                presenter.showTab(position - listView.getHeaderViewsCount());
                            }
                        }, true, false);

                // Returning true consumes the long press, so onItemClick does not also fire.
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                // Without a network connection no page is requested at all.
                if (!AppConfig2.isNetworkAvailable())
                    return;

                // Skips while a page is loading (showRecommendList) or after showEmptyView has
                // marked the end.
                if (LoadingFooter.State.Loading != footer.getState() &&
                        LoadingFooter.State.TheEnd != footer.getState()) {
                    // Asks for the next page only when the last row is visible, the list holds
                    // more than header and footer rows, and getCount, headers included, is at
                    // least 20; for example, first 15 plus visible 6 gives 21, which passes with
                    // 21 total rows.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount &&
                            totalItemCount != 0 &&
                            totalItemCount != listView.getHeaderViewsCount() +
                                    listView.getFooterViewsCount() &&
                            listView.getCount() >= 20)
                            presenter.showCount(Me.get().getUserId(), pageNo);
                }
            }
        });


        // Row buttons report an index, which goes to the presenter unchanged: add clicks go to
        // showTabCount and accept clicks go to showTabBadge.
        adapter.setRecommendListener(new RecommendPartnerAdapter.RecommendActionListener() {
            @Override
            public void onAddClick(int index) {
                presenter.showTabCount(index);
            }

            @Override
            public void onAcceptClick(int index) {
                presenter.showTabBadge(index);
            }

        });
    }
    private void addHeader(){
        LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = layoutInflater.inflate(R.layout.extfriend_recommend_header,null);
        footerLayout = headerView.findViewById(R.id.ll_contact_footerview_main);
        containerLayout = headerView.findViewById(R.id.ll_recommend_container);
        searchButton = headerView.findViewById(R.id.searchBtn);
        // The header layout also serves the contact screen; here its search button, contact title
        // and contact footer section are hidden, leaving the search field.
        searchButton.setVisibility(View.GONE);
        searchEdit = headerView.findViewById(R.id.txtSearchedit);
        clearButton = headerView.findViewById(R.id.search_header_clear);

        titleLayout = headerView.findViewById(R.id.recommend_contact_title);
        titleLayout.setVisibility(View.GONE);

        footerLayout.setVisibility(View.GONE);
        listView.addHeaderView(headerView);
    }

    @Override
    public void showEmptyView() {
        // TheEnd stops onScroll from requesting further pages.
        footer.setState(LoadingFooter.State.TheEnd);
    }

    @Override
    public void showRecommendList() {
        // Loading blocks a second request while one is in flight.
        footer.setState(LoadingFooter.State.Loading);
    }

    @Override
    public void hideRecommendList() {
        // Returning to Idle re-enables paging, and pageNo advances so the next request asks for
        // the following page.
        footer.setState(LoadingFooter.State.Idle);
        pageNo++;
    }

    @Override
    public void onRecommendPartners(List<RecommendPartnerInfo> partners) {
        // A null list leaves the rows untouched; otherwise the list instance given to the adapter
        // is cleared, refilled and redrawn.
        if(partners != null && personList != null){
            personList.clear();
            personList.addAll(partners);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhoneFriends(List<PhonePeople> phoneFriends) {

    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        noMore = enabled;
    }

    @Override
    public void setInviteEnabled(boolean enabled) {

    }

    @Override
    public void setAddEnabled(boolean enabled) {

    }

    @Override
    public void setRemindEnabled(boolean enabled) {

    }

    @Override
    public void setShareEnabled(boolean enabled) {

    }

    @Override
    public void onPhonePeopleSelected(PhonePeople people) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results for request code 1 with RESULT_OK; the detail screen asks for a
        // refresh through a boolean extra that defaults to false, and reload runs only when that
        // extra is true.
        if (resultCode == mActivity.RESULT_OK && requestCode == 1) {
            boolean isNeedrefresh = data.getBooleanExtra("result_back_is_need_refresh_prv_activity", false);
            if (isNeedrefresh) {
                presenter.reload();
            }
        }
    }


}
