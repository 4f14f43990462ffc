/*
 * Shows phone contacts (PhonePeople) with invite buttons below the same search header, and lets an
 * ExtraFriendRecommendPresenter fill the list and switch parts of the header and footer on or off.
 * onViewCreated builds the list view, the header, an empty-result footer view, the adapter over
 * phoneList, the presenter and then the listeners, in that order, since each later step reads
 * fields set by earlier ones. The presenter answers through the view callbacks. onPhoneFriends
 * refills phoneList, onPhonePeopleSelected updates one contact's invite status, and the
 * set...Enabled methods toggle visibility. A loading dialog is shown just before the presenter
 * starts.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.galvonex.domain.RecommendPartnerInfo;
import com.galvonex.ui.adapter.ExternalPhonePeopleAdapter;
import com.galvonex.ui.contract.PhoneContactContract;
import com.galvonex.ui.presenter.ExtraFriendRecommendPresenter;
import com.galvonex.ui.view2.RecommendView;

import java.util.ArrayList;
import java.util.List;

public class ExtraFriendsRecommendAndLocalContactFragment extends KDBaseFragment implements RecommendView {

    ImageView clearButton;
    TextView searchButton;
    EditText searchEdit;
    private View headerView;
    LinearLayout nullFooterLayout;
    private View nullFooterView;

    private LoadingFooter footer;
    private PhoneContactContract presenter;
    private int pageNo = 2;
    private IndexableListView listView;
    LinearLayout titleLayout;
    ImageView dividerView;
    TextView recommendTitle;

    private List<RecommendPartnerInfo> personList;
    /**
     * Backing list for contactAdapter; onPhoneFriends refills it in place, and the invite listener
     * and onPhonePeopleSelected index into it or search it.
     */
    private List<PhonePeople> phoneList;
    ExternalPhonePeopleAdapter contactAdapter;
    /**
     * Set by setSyncEnabled and checked by onScroll before it looks at the end of the list.
     */
    private boolean noMore = false;
    private LinearLayout footerLayout;
    private LinearLayout containerLayout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_extrafriend_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView();
        addHeader();
        // The null footer is added after the header and before initAdapter, so both extra rows are
        // attached before setAdapter.
        addNullFooter();
        initAdapter();
        initPresenter();
        initListeners();
    }

    private void initAdapter(){
        phoneList = new ArrayList<>();
        contactAdapter = new ExternalPhonePeopleAdapter(mActivity, phoneList);
        listView.setAdapter(contactAdapter);
    }

    private void initPresenter(){
        presenter = new ExtraFriendRecommendPresenter(mActivity);
        // The view is bound, progress is enabled and a loading message with empty text is shown,
        // all before start, so the first callbacks already reach this fragment.
        presenter.bindView(this);
        presenter.setProgress(true);
        LoadingDialogHelper.getInstance().showLoadingMessage(mActivity,"");
        presenter.start();
    }
    private void initListView(){
        listView = mActivity.findViewById(R.id.mListView);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(false);

        // Its state is set to Idle in addNullFooter, not here.
        footer = new LoadingFooter(mActivity);
    }
    private void initListeners(){
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher, which hides this button and sends an
                // empty keyword.
                searchEdit.setText("");
            }
        });
        contactAdapter.setInviteListener(new ExternalPhonePeopleAdapter.OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {
                // The position is used directly as a phoneList index, without subtracting header
                // rows; negative positions and an empty list are ignored, and null entries are
                // skipped.
                if (position >= 0 && !phoneList.isEmpty()) {
                    PhonePeople phone = phoneList.get(position);
                    if (phone != null) {
                        presenter.addPerson(phone);
                    }
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String wantString = searchEdit.getText().toString();
                if (wantString != null && wantString.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed keyword goes to the presenter with the false flag on every change,
                // so text of only spaces becomes empty.
                String keyword = s.toString().trim();
                presenter.updateStatus(keyword,false);
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                if (!AppConfig2.isNetworkAvailable())
                    return;

                // The end-of-list check runs only when the network is up, noMore is false and the
                // footer is neither Loading nor TheEnd.
                if (!noMore && (LoadingFooter.State.Loading != footer.getState() &&
                        LoadingFooter.State.TheEnd != footer.getState())) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount &&
                            totalItemCount != 0 &&
                            totalItemCount != listView.getHeaderViewsCount() +
                                    listView.getFooterViewsCount())
                        listView.getCount();
                }
            }
        });
    }
    private void addNullFooter(){
        // With no host activity, this returns before adding the footer and before setting the
        // footer state to Idle.
        if(mActivity == null)
            return;
        LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        nullFooterView = layoutInflater.inflate(R.layout.recommend_contact_null_footer,null);
        nullFooterLayout = nullFooterView.findViewById(R.id.ll_recommend_contact_null);
        // Starts hidden; setRemindEnabled shows or hides it.
        nullFooterLayout.setVisibility(View.GONE);
        listView.addFooterView(nullFooterView);

        footer.setState(LoadingFooter.State.Idle);
    }

    private void addHeader(){
        // personList is only allocated here.
        personList = new ArrayList<>();
        LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = layoutInflater.inflate(R.layout.extfriend_recommend_header,null);
        footerLayout = headerView.findViewById(R.id.ll_contact_footerview_main);
        containerLayout = headerView.findViewById(R.id.ll_recommend_container);
        recommendTitle = headerView.findViewById(R.id.tv_recommend_title);
        searchButton = headerView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = headerView.findViewById(R.id.txtSearchedit);
        clearButton = headerView.findViewById(R.id.search_header_clear);

        // The title and divider are not hidden here; their visibility comes later from
        // setAddEnabled and setShareEnabled.
        titleLayout = headerView.findViewById(R.id.recommend_contact_title);
        dividerView = headerView.findViewById(R.id.recommend_contact_divider);


        listView.addHeaderView(headerView);
    }

    @Override
    public void showEmptyView() {
        // TheEnd stops the scroll check.
        footer.setState(LoadingFooter.State.TheEnd);
    }

    @Override
    public void showRecommendList() {
        footer.setState(LoadingFooter.State.Loading);
    }

    @Override
    public void hideRecommendList() {
        // Back to Idle, and pageNo advances by one.
        footer.setState(LoadingFooter.State.Idle);
        pageNo++;
    }

    @Override
    public void onRecommendPartners(List<RecommendPartnerInfo> partners) {
    }

    @Override
    public void onPhoneFriends(List<PhonePeople> phoneFriends) {
        // A null list leaves the rows unchanged; otherwise phoneList's contents are replaced and
        // the adapter is notified.
        if(phoneFriends != null && phoneList != null ){
            phoneList.clear();
            phoneList.addAll(phoneFriends);
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        // Stores the flag in noMore and shows the header's footer section, whatever the flag's
        // value.
        noMore = enabled;
        footerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setInviteEnabled(boolean enabled) {
        // Each toggle drives one part: setInviteEnabled the recommend title, setAddEnabled the
        // contact title, setRemindEnabled the empty footer and setShareEnabled the divider.
        recommendTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddEnabled(boolean enabled) {
        titleLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRemindEnabled(boolean enabled) {
        nullFooterLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        dividerView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPhonePeopleSelected(PhonePeople people) {
        // Matches by id with equals on the list entry's id, so that id must be non-null; only the
        // first match gets inviteStauts 5, and the adapter is notified even when nothing matched.
        if (people != null && phoneList != null) {
            for (int i = 0; i < phoneList.size(); i++) {
                if (phoneList.get(i).getId().equals(people.getId())) {
                    phoneList.get(i).inviteStauts = 5;
                    break;
                }
            }
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As on the recommend screen, only request code 1 with RESULT_OK and a true refresh extra
        // makes the presenter reload.
        if (resultCode == mActivity.RESULT_OK && requestCode == 1) {
            boolean isNeedrefresh = data.getBooleanExtra("result_back_is_need_refresh_prv_activity", false);
            if (isNeedrefresh) {
                presenter.reload();
            }
        }
    }


}
