/*
 * Shows contacts recommended by the server, lets the user invite them, and, in select mode,
 * carries a list of chosen persons in and out through the shared ObjectHolder2 slot. onCreate
 * reads the select-mode flag and takes any handed-over list, then sets up the title bar, the views
 * and the background request, in that order. Invite callbacks from the list adapter write a status
 * onto every matching PhonePeople entry. The destroyed flag stops late network callbacks from
 * touching views. In select mode, the selected list is handed back on confirm, on the title-bar
 * back button and on the back key.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.PhonePeople;
import com.galvonex.contact2.ShareLinkInfo;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.InviteContactAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.analytics.EventTracker;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.net.message.mcloud.RecommendPeopleRequest;
import com.dornemex.emp.net.message.mcloud.RecommendPeopleResponse;
import com.galvonex.common.ui.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class LocalContactRecommendActivity extends SwipeBackActivity {

    private RelativeLayout bottomLayout;
    private ListView recommendListView;
    private InviteContactAdapter recommendAdapter;
    /**
     * Stays null until initData replaces it with an empty list. A successful response then
     * replaces that list with the hottest people, and updateInviteStatus iterates whichever list
     * is current.
     */
    private List<PhonePeople> recommendPeoples = null;
    private int requestId = -1;
    private TextView emptyTextView;
    /**
     * Set in onDestroy and checked first in both network callbacks, so a response that arrives
     * after the screen is gone does nothing.
     */
    private boolean destroyed = false;

    //选择进入
    public List<PersonDetail> selectedPersons = new ArrayList<PersonDetail>();
    /**
     * Holds the selected persons whose pinyin equals AppConfig.extSuffix. removeSelectedPerson
     * rebuilds it, and refreshSelectedView appends it back to the selection.
     */
    private List<PersonDetail> specialPersons = new ArrayList<PersonDetail>();
    private HorizontalListView selectedPersonListView;
    private SelectedPersonAdapter selectedPersonAdapter;
    private TextView confirmButton;
    private String fromWhere = "";
    /**
     * Read from the intent in onCreate before initView runs. It decides whether the bottom bar
     * shows and whether leaving the screen sets a result.
     */
    private boolean isFromSelectModel = false;

    private void initData() {
        recommendPeoples = new ArrayList<PhonePeople>();
        requestRecommendList();
    }

    private void requestRecommendList() {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, getString(R.string.contact_please_wait));
        // The task parameter is null, so the param passed to onFail and onSuccess is null and the
        // String casts yield null. Neither handler reads that string.
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {

            // Filled on the background thread by run and read later by loadRecommendResults. It
            // lives in the anonymous callback, so each request gets its own response.
            private RecommendPeopleResponse response = null;

            @Override
            public void run(Object param) throws AbsException {

                RecommendPeopleRequest request = new RecommendPeopleRequest();
                response = new RecommendPeopleResponse();
                NetRequestSender.send(request, response);
            }

            @Override
            public void onFail(Object param, AbsException e) {
                if (destroyed) {
                    return;
                }
                handleFailure((String) param, e);
            }

            @Override
            public void onSuccess(Object param) {
                if (destroyed) {
                    return;
                }
                loadRecommendResults((String) param);
            }

            public void loadRecommendResults(String result) {


                if (response != null) {
                    if (response.success) {
                        // The displayed list is derived from response.users. A null or empty
                        // result, like an unsuccessful response, only reveals the empty-state text
                        // and never creates an adapter.
                        recommendPeoples = PhonePeople.getHottestPeoples(response.users);
                        if (recommendPeoples == null || recommendPeoples.size() == 0) {
                            emptyTextView.setVisibility(View.VISIBLE);
                        } else {
                            // The adapter is created only for a non-empty list, so
                            // recommendAdapter stays null when nothing is shown.
                            recommendAdapter = new InviteContactAdapter(LocalContactRecommendActivity.this, recommendPeoples);
                            recommendAdapter.setShowHitCount(true);
                            recommendAdapter.setShowDivider(false);
                            recommendAdapter.setCallback(new InviteContactAdapter.InviteCallback() {
                                @Override
                                public void onResult(PhonePeople people, String message, boolean noCheck, ShareLinkInfo shareLinkInfo) {
                                    // Statuses written through updateInviteStatus are 1 when an
                                    // invite starts, 2 when it completes and 3 when it fails.
                                    updateInviteStatus(people, 2);
                                    // Records the sent invite with the admin flag, the
                                    // invite-approval setting, the fromWhere extra and the
                                    // recommend invite-way key.
                                    EventTracker.traceInviteSend(Me.get().isAdmin(), CurrentUser.getInstance().getInviteApprove(), fromWhere,getResources().getString(R.string.invite_way_key_recommend));
                                }

                                @Override
                                public void onStart(PhonePeople people) {
                                    updateInviteStatus(people, 1);
                                }

                                @Override
                                public void onFailed(PhonePeople people) {
                                    updateInviteStatus(people, 3);
                                }

                            });
                            recommendListView.setAdapter(recommendAdapter);
                        }
                    } else {
                        emptyTextView.setVisibility(View.VISIBLE);
                    }
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            }

            public void handleFailure(String result, AbsException e) {

                LoadingDialogHelper.getInstance().dismissLoading();
            }
        });

    }

    private void returnResult() {
        Intent returnIntent = new Intent();
        // The caller reads the selected list from the shared holder slot, not from the intent. The
        // two boolean extras tell it that the selection was confirmed.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        returnIntent.putExtra("intent_is_confirm_to_end", true);
        returnIntent.putExtra("Finish", true);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    View.OnClickListener confirmClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            returnResult();
        }
    };

    //------------选择进入----------------
    private void refreshSelectedView() {
        //清理所有可能存在的外部联系人
        List<PersonDetail> needRemoveList = new ArrayList<PersonDetail>();
        // Despite its name, needRemoveList collects the persons to keep: those whose pinyin is not
        // extSuffix. For example, a selection of [A internal, B external] with specialPersons [B]
        // filters down to [A] and then becomes [A, B] once specialPersons is appended.
        for (PersonDetail person : selectedPersons) {
            if (!AppConfig.extSuffix.equals(person.pinyin)) {
                needRemoveList.add(person);
            }
        }
        if (selectedPersons != null) {
            selectedPersons.clear();
            selectedPersons.addAll(needRemoveList);
        }

        //还原必选的外部联系人
        if (specialPersons != null && !specialPersons.isEmpty()) {
            selectedPersons.addAll(specialPersons);
        }

        selectedPersonAdapter.notifyDataSetChanged();
        // With a non-empty selection the button shows the count and is enabled; with an empty one
        // it shows the default text and is disabled.
        if (selectedPersons.size() > 0) {
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, selectedPersons.size()));
            confirmButton.setEnabled(true);
            bottomLayout.postInvalidate();
        } else {
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }
    }

    //在一个人的邀请状态有变更的时候，更新所有的推荐列表里面对应的人的状态
    private void updateInviteStatus(PhonePeople people, int status) {
        // The passed object is updated, and so is every list entry with the same map key. Any row
        // for the same contact therefore shows the new status.
        people.inviteStauts = status;
        for (PhonePeople phonePeople : recommendPeoples) {
            if (phonePeople.getMapKey().equals(people.getMapKey())) {
                phonePeople.inviteStauts = status;
            }
        }
        recommendAdapter.notifyDataSetChanged();
    }

    private void removeSelectedPerson(PersonDetail person) {
        // indexOf relies on equals, so only the first matching occurrence is removed.
        if (selectedPersons.contains(person)) {
            //获取到这个元素的坐标
            int selectedIndex = selectedPersons.indexOf(person);
            //同步选人列表，去除选择人
            selectedPersons.remove(selectedIndex);
        }

        if (selectedPersons.size() > 0) {
            confirmButton.setText(getString(R.string.personcontactselect_btn_text_with_size, selectedPersons.size()));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
            confirmButton.setEnabled(false);
        }

        selectedPersonAdapter.notifyDataSetChanged();

        //清理所有必选的外部人员
        specialPersons.clear();
        if (selectedPersons != null && !selectedPersons.isEmpty()) {
            for (PersonDetail personDetail : selectedPersons) {
                if (AppConfig.extSuffix.equals(personDetail.pinyin)) {
                    specialPersons.add(personDetail);
                }
            }
        }

        // The null check is needed because the adapter exists only after a non-empty
        // recommendation list has loaded.
        if (recommendAdapter != null) {
            recommendAdapter.notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener selectedPersonItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The bounds check ignores taps on positions beyond the current selection size.
            if (position < selectedPersons.size()) {
                PersonDetail person = selectedPersons.get(position);
                if (person != null) {
                    removeSelectedPerson(person);
                }
            }
        }
    };

    private void initView() {
        recommendListView = (ListView) findViewById(R.id.lv_local_recommend);
        emptyTextView = (TextView) findViewById(R.id.tv_show_recommend_null);
        recommendListView.setDivider(null);
        recommendListView.setDividerHeight(0);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(confirmClickListener);
        bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        //判断底部条件是否应该显示
        if (isFromSelectModel) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        selectedPersonListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedPersonAdapter = new SelectedPersonAdapter(this, selectedPersons);
        selectedPersonListView.setAdapter(selectedPersonAdapter);
        // refreshSelectedView uses selectedPersonAdapter, confirmButton and bottomLayout, so it
        // must run after all three are assigned.
        refreshSelectedView();

        selectedPersonListView.setOnItemClickListener(selectedPersonItemClick);
    }

    @Override
    protected void onPreCreateLayout() {
        mTitleBar = (TitleBar) this.findViewById(R.id.titlebar);
        mTitleBar.setBtnStyleDark(true);
        String btnBack = getString(R.string.nav_back);
        Intent it = getIntent();
        // The extra title is read into btnBack, but the left button is then given an empty text.
        if (it != null) {
            String personDetail = it.getStringExtra("BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(personDetail)) {
                btnBack = personDetail;
            }
        }
        mTitleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        mTitleBar.setTopTitle(R.string.contact_colleague_recommend);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode the list goes back through the holder with a bare RESULT_OK
                // intent, without the confirm extras that returnResult adds.
                if (isFromSelectModel) {
                    //点击标题栏返回按钮组织数据
                    Intent returnIntent = new Intent();
                    ObjectHolder2.getInstance().setObject(selectedPersons);
                    setResult(RESULT_OK, returnIntent);
                }
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_localcontactrecommend);
        //获取传入的选择人员
        isFromSelectModel = getIntent().getBooleanExtra("intent_is_from_selectmodel", false);
        if (isFromSelectModel) {
            // The handed-over list is taken from the holder and the slot is cleared, so a later
            // reader cannot pick up the same list. A null slot falls back to an empty list.
            selectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            ObjectHolder2.getInstance().setObject(null);
            if (selectedPersons == null) {
                selectedPersons = new ArrayList<PersonDetail>();
            }
        }
        fromWhere= this.getIntent().getStringExtra("fromwhere");
        // The order matters: initView needs isFromSelectModel and selectedPersons already set, and
        // initData needs emptyTextView and recommendListView from initView.
        onPreCreateLayout();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Dismisses a loading dialog that a still-running request would otherwise leave on screen.
        LoadingDialogHelper.getInstance().dismissLoading();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // In select mode, the back key returns the selection the same way the title-bar back
        // button does; all other keys, and every key outside select mode, go to the default
        // handling.
        if (isFromSelectModel) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //点击返回按钮组织数据
                Intent returnIntent = new Intent();
                ObjectHolder2.getInstance().setObject(selectedPersons);
                setResult(RESULT_OK, returnIntent);
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
