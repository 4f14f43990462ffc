/*
 * Lists the user's external friends from the content provider in letter sections, with a search
 * box, a tags entry, a recommendation badge and, in edit mode, a bar for picking people. A cursor
 * loader fills the list adapter at start, and typing in the search box runs a filter query on the
 * same provider URI that matches name, phone or pinyin. The picked list is taken from
 * ObjectHolder2 at start, passed to both adapters, changed by toggleSelection and by results from
 * child screens, and put back into ObjectHolder2 when the screen closes with a result. A presenter
 * built after the views reports groups and members back through FriendsView callbacks, and a
 * broadcast receiver reacts to group-invite results and to recommend-count changes.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.dao.XTPersonDataContentProviderHelper;
import com.melvenix.android.dao.YZJCursorLoader;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.events.contact.RecommendCountClearedEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.ExtraFriednLoacalContactActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.dornemex.eas.eclite.ui.invites.InvitesPhoneNumberActivity;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.MobileContactSelectorActivity;
import com.galvonex.contact.adapters.XTColleagueCommonCursorAdapter;
import com.galvonex.contact.extfriends.ExtraFriendRecommendActivity;
import com.galvonex.contact.extfriends.ShowExtFriendTagsActivity;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.ui.contract.PersonPickerContract;
import com.galvonex.ui.view2.FriendsView;
import com.galvonex.ui.presenter.OutSideFriendPresenter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own loader callback for the friend cursor, its own click handler for the header
 * and bottom controls, and the FriendsView that the presenter drives.
 */
public class OutSideFriendsActivity extends SwipeBackActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener,
        FriendsView {

    /**
     * All intent extras, or null when the launching intent carries none; only the light-app and
     * multiple-choice flags are read from it.
     */
    private Bundle bundle;

    EditText searchEdit;
    private HorizontalListView selectedPersonList;
    IndexableListView colleagueList;
    TitleBar titleBar;
    private TextView inviteBtn;

    List<PersonDetail> personList;
    /**
     * Passed to the cursor adapter when it is built, and edited in place when the person-info
     * screen reports a remark edit or a deletion.
     */
    List<PersonDetail> extFriends;
    private SelectedPersonAdapter selectedAdapter;
    XTColleagueCommonCursorAdapter colleagueAdapter;
    LinearLayout mainLayout;
    LinearLayout headerView;
    LinearLayout footerView;
    LinearLayout mobileContactsLayout;
    LinearLayout inputPhoneLayout;
    LinearLayout addWayLayout;
    LinearLayout tabsLayout;
    LinearLayout emptyLayout;
    RelativeLayout bottomSelectLayout;
    private TextView confirmBtn;
    private TextView searchBtn;
    private ImageView searchClearBtn;
    /**
     * People picked so far. readIntentExtras guarantees a non-null list, and nothing reassigns it
     * afterwards, so it is only mutated in place. It feeds the confirm label, the bottom bar and
     * both adapters.
     */
    private ArrayList<PersonDetail> selectedPersons;
    private TextView contentHint;
    private Intent forwardIntent;
    private ImageView recommendDivider;
    private LinearLayout recommendsLayout;
    private TextView recommendCountView;
    private String groupId;
    /**
     * -1 when the caller passes no limit; handed unchanged to SelectLimitChecker and to the tags
     * screen.
     */
    private int maxSelectCount;
    private String bottomText;
    /**
     * Rebuilt on every search query with the same pattern three times, one for each LIKE
     * placeholder in the where clause.
     */
    String[] selectionArgs;
    private boolean fromChattingEdit = false;
    private boolean fromChatting = false;
    private boolean fromCreateGroup = false;
    private boolean multipleChoice = true;
    private boolean fromLightApp = false;

    private Group shareGroup = null;
    PersonPickerContract presenter;
    private boolean fromCreateGroupChat = false;
    boolean editMode = false;
    private boolean forwardMultiMode = false;
    /**
     * Set just before the search text is cleared programmatically. For that one edit,
     * onTextChanged skips the layout switching and afterTextChanged skips the re-filter, then
     * resets the flag.
     */
    private boolean ignoreTextChange = false;
    /**
     * When true, the confirm button stays enabled even with nothing picked, overriding the
     * size-based enable logic everywhere it is applied.
     */
    private boolean showBottomBtnWhenEmpty = false;
    private XTPersonDataContentProviderHelper personDataHelper = null;

    /**
     * Its view is shown only when setupBottomPanel installs it, but updateState is called on every
     * selection change either way.
     */
    PersonSelectBottomBar personSelector = new PersonSelectBottomBar();

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Comparing the constant against the action means a null action does not throw in this
            // first test.
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent == null) {
                    return;
                }

                // A missing extra counts as failure. The presenter gets the group chosen through
                // onGroupChosen, if one has been chosen by now.
                boolean isSuccess = intent.getBooleanExtra("isSuccess", false);
                // shareGroup may still be null here, if the presenter has not called onGroupChosen
                // yet.
                presenter.setGroup(isSuccess, shareGroup);
            } else if (intent.getAction().equals("define_change_recommendfriend_count")) {
                updateRecommendCount();
            }
        }
    };

    /**
     * Resolved once when the class is loaded and kept for the whole process, so it is not re-read
     * per screen.
     */
    public static final String unactiveTip = ResourceUtils.getString(R.string.contact_extfriend_unactive);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The calls below depend on their order. Extras are read first because editMode,
        // selectedPersons and bottomText shape the adapters and labels. initView builds
        // colleagueAdapter before the loader can deliver a cursor to it. Click listeners are bound
        // only after the header and footer views exist.
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it, so the list and bottom bar keep their size when
        // the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.setContentView(R.layout.act_outside_friends_mainview);
        readIntentExtras();
        initData();
        initActionBar(this);
        initView();
        // Loader id 0 with no arguments; the cursor comes back through onLoadFinished.
        this.getLoaderManager().initLoader(0, null, this);
        // The presenter is created after the loader starts, which is why onCursorLoaded checks it
        // for null.
        initPresenter();
        bindListeners();
        bindClickListeners();
        showGuideIfNeeded();
        IntentFilter filter = new IntentFilter();
        filter.addAction("define_extcontact_add_friend");
        filter.addAction("com.galvonex.share.invitejoingroup");
        filter.addAction("define_change_recommendfriend_count");
        registerReceiver(this.receiver, filter);

    }

    private void initPresenter() {
        // The intent is given before bindView and start, so the presenter can read the launch
        // extras when it starts.
        presenter = new OutSideFriendPresenter(this);
        presenter.setIntent(getIntent());
        presenter.bindView(this);
        presenter.start();
    }

    private void initSearch() {
        // Looks the search box up again through the activity, replacing the reference that
        // initHeaderView took from the header.
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.invite_colleague_hint_searchbox);
        searchEdit.setOnClickListener(this);

        searchClearBtn = (ImageView) findViewById(R.id.search_header_clear);
        personDataHelper = new XTPersonDataContentProviderHelper(this, true);
        String[] projection = null;
        // The adapter's filter calls this with the search text and shows the returned cursor in
        // place of the loaded one.
        colleagueAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence constraint) {
                String str = constraint.toString();
                // For example, typing "li" gives "%li%" three times, matching rows whose name,
                // defaultPhone or pinyin contains "li".
                selectionArgs = new String[]{"%" + str + "%", "%" + str + "%",
                        "%" + str + "%"};

                Cursor cursor = null;
                try {
                    // Keeps the same extstatus = 1 condition as the loader, so a search only
                    // narrows the set of active external friends.
                    String where = "extstatus is not null and extstatus = 1 and (name like ? or defaultPhone like ? or pinyin like ?)";
                    cursor = getContentResolver().query(MelvenixProvider.OUT_PERSON_URI, projection,
                            where, selectionArgs, "sortLetterSort ASC,pinyin ASC");
                } catch (Exception e) {
                    cursor = null;
                }
                return cursor;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ignoreTextChange) {
                    return;
                }
                if (StringUtils2.isBlank(searchEdit.getText().toString())) {
                    tabsLayout.setVisibility(View.VISIBLE);
                    searchClearBtn.setVisibility(View.GONE);
                    if (editMode) {
                        addWayLayout.setVisibility(View.VISIBLE);
                    }

                    if (fromCreateGroupChat) {
                        addWayLayout.setVisibility(View.GONE);
                    }

                    // This is still the cursor from before this edit, because the new filter only
                    // starts in afterTextChanged. With no rows, the divider stays visible and the
                    // method returns before the shared hiding below.
                    if (colleagueAdapter.getCursor() == null || colleagueAdapter.getCursor().getCount() <= 0) {
                        emptyLayout.setVisibility(View.GONE);
                        recommendDivider.setVisibility(View.VISIBLE);
                        contentHint.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    searchClearBtn.setVisibility(View.VISIBLE);
                    tabsLayout.setVisibility(View.GONE);
                    if (editMode) {
                        addWayLayout.setVisibility(View.GONE);
                    }
                }
                // Reached for non-blank text, and for blank text when the list has rows.
                emptyLayout.setVisibility(View.GONE);
                contentHint.setVisibility(View.GONE);
                recommendDivider.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ignoreTextChange) {
                    // afterTextChanged is the last callback for an edit, so resetting the flag
                    // here limits the skip to that single edit.
                    ignoreTextChange = false;
                    return;
                }
                if (colleagueAdapter != null) {
                    // Filtering runs asynchronously with the whole current text, not just the
                    // changed part.
                    colleagueAdapter.getFilter().filter(s);
                }
            }
        });

        searchClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clear goes through the watcher with the flag off, so the tabs come back and
                // the list is filtered again with an empty constraint.
                searchEdit.setText("");
            }
        });
    }

    private void finishWithResult() {
        // Used on explicit confirmation. It calls super.finish() directly, so the finish override
        // does not run and cannot replace this result with putResultWithGroup's.
        Intent data = new Intent();
        // The caller gets the picks through ObjectHolder2. Light-app callers also get them as an
        // extra.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        if (fromLightApp) {
            data.putExtra("get_excutor_result_key", selectedPersons);
        }
        if (shareGroup != null) {
            data.putExtra("shareGroupId", shareGroup.groupId);
        }
        ObjectHolder2.getInstance().setObject(selectedPersons);
        // Marks the result as a confirmation, which the plain back path through putResultWithGroup
        // does not set.
        data.putExtra("intent_is_confirm_to_end", true);
        if (forwardMultiMode) {
            data.putExtra("forward_multi_send", true);
            // In forward-multi mode, the multi-forward screen is opened with the stored forward
            // intent before this screen closes.
            ActivityIntentTools.openMultiForwardSelect(this, forwardIntent);
        }
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    private void readIntentExtras() {
        // Opening from a light app forces edit mode, whatever isEditModle says.
        Intent intent = this.getIntent();
        editMode = intent.getBooleanExtra("isEditModle", false);
        bundle = intent.getExtras();
        if (null != bundle) {
            fromLightApp = bundle.getBoolean("intent_extra_from_lightapp", false);
            multipleChoice = bundle.getBoolean("is_multiple_choice", true);
            if (fromLightApp) {
                editMode = true;
            }
        }
        fromCreateGroup = intent.getBooleanExtra("is_come_from_create_group", false);
        // The caller leaves the preselected list in ObjectHolder2. It is taken and the holder
        // emptied at once, so a later reader of the holder does not get this list.
        selectedPersons = (ArrayList<PersonDetail>) ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().setObject(null);
        fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
        if (selectedPersons == null) {
            selectedPersons = new ArrayList<>();
        }
        if (editMode) {
            groupId = intent.getStringExtra("intent_extra_groupid");
            // Reads the same extra as fromChatting, but only in edit mode; in other modes it stays
            // false.
            fromChattingEdit = intent.getBooleanExtra("intent_extra_from_chatting", false);
        }
        fromCreateGroupChat = intent.getBooleanExtra("is_from_create_groupchat", false);
        forwardMultiMode = intent.getBooleanExtra("forward_multi_mode", false);
        forwardIntent = intent.getParcelableExtra("forward_intent");
        showBottomBtnWhenEmpty = intent.getBooleanExtra("is_show_bottom_btn_selected_empty", false);
        bottomText = intent.getStringExtra("intent_personcontact_bottom_text");
        maxSelectCount = intent.getIntExtra("intent_maxselect_person_count", -1);
        // A missing or empty label falls back to the default string resource.
        if (TextUtils.isEmpty(bottomText)) {
            bottomText = ResourceUtils.getString(R.string.personcontactselect_default_btnText);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setBtnStyleDark(true);
        String backStr = getString(R.string.nav_back);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        if (editMode) {
            titleBar.setTopTitle(getString(R.string.personcontactselect_default_title));
            titleBar.setRightBtnStatus(View.INVISIBLE);
        } else {
            titleBar.setTopTitle(getString(R.string.contact_extfriends));
            titleBar.setRightBtnStatus(View.VISIBLE);
        }
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the finish override, so in edit mode the current picks are returned
                // as the result.
                finish();
            }
        });
        titleBar.setRightBtnText(getResources().getString(R.string.colleatue_tab_add));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(
                        "intent_isfrom_newsmsgfragment_add_extfriend", true);
                intent.setClass(OutSideFriendsActivity.this,
                        MobileContactSelectorActivity.class);
                startActivity(intent);
            }
        });
    }

    protected void initData() {
        // Both lists start empty; extFriends must exist before initView hands it to the adapter.
        extFriends = new ArrayList<>();
        personList = new ArrayList<>();
    }

    protected void initHeaderView() {
        LayoutInflater firstLayoutIfalter = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) firstLayoutIfalter.inflate(R.layout.act_outside_friends_header, null);
        //头部的添加方式布局
        addWayLayout = (LinearLayout) headerView.findViewById(R.id.ll_editmodel_add_way_root);
        //手机号码
        inputPhoneLayout = (LinearLayout) headerView.findViewById(R.id.ll_editmodel_input_phonenumber);
        mobileContactsLayout = (LinearLayout) headerView.findViewById(R.id.ll_editmodel_to_mobile_contacts);
        //搜索框
        searchEdit = (EditText) headerView.findViewById(R.id.txtSearchedit);
        //没有结果的时候显示
        emptyLayout = (LinearLayout) headerView.findViewById(R.id.ll_show_when_no_data);
        //其他自定义文案
        contentHint = (TextView) headerView.findViewById(R.id.tv_show_contact_content);
        recommendDivider = (ImageView) headerView.findViewById(R.id.header_iv_recommend_divide);
        //外部朋友标签
        tabsLayout = (LinearLayout) headerView.findViewById(R.id.ll_extfriend_tabs);

        searchBtn = (TextView) headerView.findViewById(R.id.searchBtn);
        searchBtn.setVisibility(View.GONE);
        recommendsLayout = (LinearLayout) headerView.findViewById(R.id.ll_item_show_recommends);
        recommendCountView = (TextView) headerView.findViewById(R.id.tv_recommend_count);
        //控制头部布局控件隐藏显示的逻辑
        if (fromCreateGroupChat) {
            addWayLayout.setVisibility(View.GONE);
        } else {
            if (editMode) {
                addWayLayout.setVisibility(View.VISIBLE);
            } else {
                addWayLayout.setVisibility(View.GONE);
            }
        }
        if (editMode) {
            // The recommendation row is hidden in edit mode, so the badge is only shown while
            // browsing.
            recommendsLayout.setVisibility(View.GONE);
        }
        // Runs after recommendCountView is found; updateRecommendCount does nothing while that
        // view is still null.
        updateRecommendCount();
        // The header is added here and the footer in initFooterView, both before setAdapter, which
        // older ListView versions require.
        colleagueList.addHeaderView(headerView);
    }


    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so it no longer reads one the loader is discarding.
        colleagueAdapter.changeCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the loaded object is cast back to the Cursor produced by
        // onCreateLoader.
        Cursor cursor = (Cursor) data;
        onCursorLoaded(loader, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. A null projection returns all columns of active external
        // friends, sorted by section letter then pinyin so sections come out in order.
        String[] projection = null;
        String where = "extstatus is not null and extstatus = 1";
        return new YZJCursorLoader(this, MelvenixProvider.OUT_PERSON_URI,
                projection, where, null, "sortLetterSort ASC,pinyin ASC");
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // The presenter is skipped if the loader delivers before initPresenter has run.
        colleagueAdapter.changeCursor(data);
        if (presenter != null) {
            presenter.showEmpty();
        }
        updateEmptyState(data);
    }

    @Override
    public void onGroupChosen(Group group) {
        // Kept for the receiver's group-invite result and for the shareGroupId extra in both
        // result paths.
        this.shareGroup = group;
    }

    @Override
    public void onMembersChosen(List<PersonDetail> personList, ArrayList<String> numberList) {
        // Ignores the callback if the list adapter has not been built yet.
        if (colleagueAdapter == null) {
            return;
        }
        colleagueAdapter.setPersonList(personList);
        colleagueAdapter.setNumberList(numberList);
        colleagueAdapter.notifyDataSetChanged();
    }

    protected void initFooterView() {
        LayoutInflater firstLayoutIfalter = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added as a list footer, then hidden; its button opens
        // phone-number invites.
        footerView = (LinearLayout) firstLayoutIfalter.inflate(R.layout.fag_invite_local_contact_search_null,
                null);
        inviteBtn = (TextView) footerView.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        inviteBtn.setText(R.string.contact_extfriend_add_rightnow);

        colleagueList.addFooterView(footerView);
        // This is where colleagueAdapter is attached, after both header and footer have been
        // added.
        colleagueList.setAdapter(colleagueAdapter);
        footerView.setVisibility(View.GONE);
    }

    @Override
    public void clearSelection() {
        // Only re-enables the confirm button; the picked list itself is left unchanged.
        confirmBtn.setEnabled(true);
    }

    @Override
    public void finish() {
        // In edit mode, closing by back or the title arrow still returns RESULT_OK with the
        // current picks. finishWithResult and superFinish skip this by calling the base finish
        // directly.
        if (editMode) {
            putResultWithGroup();
        }
        super.finish();
    }


    @Override
    public void showSelectError(String letter) {
        // An empty letter is ignored. Otherwise the adapter marks that section and the fast
        // scroller, if present, gets the adapter's section array again before the list redraws.
        if (!TextUtils.isEmpty(letter)) {
            colleagueAdapter.setSelectedSection(letter);
            if (colleagueList.getmScroller() != null) {
                String[] objSection = (String[]) colleagueAdapter.getSections();
                colleagueList.getmScroller().setSections(objSection);
            }
            colleagueAdapter.notifyDataSetChanged();
        }
    }

    protected void initView() {
        mainLayout = (LinearLayout) findViewById(R.id.ll_outside_friends_mainlayout);
        colleagueList = (IndexableListView) findViewById(R.id.colleague_list);
        colleagueList.setFastScrollEnabled(true);
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.bottom_select_persons);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        // The label shows the count in brackets: with bottomText "Done" and 3 people preselected
        // it reads "Done(3)". An empty list shows the plain text and disables the button.
        if (selectedPersons != null) {
            if (selectedPersons.size() == 0) {
                confirmBtn.setEnabled(false);
                confirmBtn.setText(bottomText);
            } else {
                confirmBtn.setEnabled(true);
                confirmBtn.setText(bottomText + "(" + selectedPersons.size() + ")");
            }
        }
        if (showBottomBtnWhenEmpty) {
            // Applied after the size check so it wins over the disabled state.
            confirmBtn.setEnabled(true);
        }
        // Only the edit-mode adapter gets the picked list; the browsing adapter is given null
        // instead.
        if (editMode) {
            bottomSelectLayout.setVisibility(View.VISIBLE);
            colleagueAdapter = new XTColleagueCommonCursorAdapter(this,
                    extFriends, selectedPersons, true, true);
        } else {
            bottomSelectLayout.setVisibility(View.GONE);
            colleagueAdapter = new XTColleagueCommonCursorAdapter(this,
                    extFriends, null, true, false);

        }
        colleagueAdapter.setShowSectionHeader(true);
        colleagueAdapter.setShowExtFriendFlag(true);
        colleagueAdapter.setShowCompanyName(true);
        colleagueAdapter.setShowAvatar(true);
        selectedPersonList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectedAdapter = new SelectedPersonAdapter(this,
                selectedPersons);
        selectedPersonList.setAdapter(selectedAdapter);
        // These steps need colleagueAdapter, which is built above: the footer attaches it to the
        // list and the search installs its filter provider.
        initHeaderView();
        initFooterView();
        initSearch();
        setupBottomPanel();
    }

    /**
     * Lets the light-app confirm path close without the finish override writing
     * putResultWithGroup's result over its own.
     */
    private void superFinish() {
        super.finish();
    }

    private void putResultWithGroup() {
        // Unlike finishWithResult, this sets no intent_is_confirm_to_end flag and no light-app
        // extra; it only passes the picks and shareGroupId.
        Intent data = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        if (shareGroup != null) {
            data.putExtra("shareGroupId", shareGroup.groupId);
        }
        this.setResult(Activity.RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or empty results are dropped here, so the checks inside each case repeat this
        // condition.
        if (data == null || Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Reply from the person-info screen. The person is matched with indexOf and
                    // remove, which rely on PersonDetail equality; needRefreshView skips both the
                    // remark update and the removal.
                    PersonDetail person2 = (PersonDetail) data.getSerializableExtra("to_userinfo_persondetail");
                    boolean isEdit = data.getBooleanExtra("edit_remark", false);
                    boolean needRefreshView = data.getBooleanExtra("need_refresh_view", false);
                    boolean delete = data.getBooleanExtra("delete_extfriend", false);
                    if (person2 != null && !needRefreshView) {
                        if (isEdit) {
                            int index = extFriends.indexOf(person2);
                            if (index >= 0) {
                                extFriends.get(index).remark_name = person2.remark_name;
                            }
                        } else if (delete) {
                            extFriends.remove(person2);
                        }
                    }
                    colleagueAdapter.notifyDataSetChanged();
                }
                break;
            case 12:
                // Reply from the tags screen. The picks come back through ObjectHolder2, and a
                // missing value empties the selection.
                List<PersonDetail> newSelectedPersons12 = new ArrayList<>();
                List<PersonDetail> tempSelects = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if (tempSelects != null) {
                    // Copying into a fresh list first keeps the data if the holder returns the
                    // same object as selectedPersons, which the clear() below would otherwise
                    // empty.
                    newSelectedPersons12.addAll(tempSelects);
                }
                ObjectHolder2.getInstance().setObject(null);
                selectedPersons.clear();
                selectedPersons.addAll(newSelectedPersons12);
                refreshAdapters();
                selectedAdapter.notifyDataSetChanged();
                if (selectedPersons.size() > 0) {
                    confirmBtn.setText(bottomText + "(" + selectedPersons.size() + ")");
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setText(bottomText);
                    confirmBtn.setEnabled(false);
                }

                if (showBottomBtnWhenEmpty) {
                    confirmBtn.setEnabled(true);
                }
                personSelector.updateState(selectedPersons, showBottomBtnWhenEmpty, bottomText);
                // The child screen can ask for the whole flow to end, in which case this screen
                // returns its result at once.
                boolean isConfirm = data.getBooleanExtra("intent_is_confirm_to_end", false);
                if (isConfirm) {
                    finishWithResult();
                }
                break;

            case 291:
                // Reply from the local-contact screen, handled the same way as the tags reply,
                // including the copy before clear().
                List<PersonDetail> newSelectedPersons291 = new ArrayList<>();
                List<PersonDetail> tempSelect291 = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if (tempSelect291 != null) {
                    newSelectedPersons291.addAll(tempSelect291);
                }
                ObjectHolder2.getInstance().setObject(null);
                selectedPersons.clear();
                selectedPersons.addAll(newSelectedPersons291);
                refreshAdapters();
                selectedAdapter.notifyDataSetChanged();

                if (selectedPersons.size() > 0) {
                    confirmBtn.setText(bottomText + "(" + selectedPersons.size() + ")");
                    confirmBtn.setEnabled(true);
                } else {
                    confirmBtn.setText(bottomText);
                    confirmBtn.setEnabled(false);
                }
                if (showBottomBtnWhenEmpty) {
                    confirmBtn.setEnabled(true);
                }
                personSelector.updateState(selectedPersons, showBottomBtnWhenEmpty, bottomText);
                boolean isConfirm291 = data.getBooleanExtra("intent_is_confirm_to_end", false);
                if (isConfirm291) {
                    finishWithResult();
                }
                break;
            case 101:
                // Light-app replies come through ObjectHolder2, and only the first person is used.
                // Other replies carry a userid and phone that are built into a minimal
                // PersonDetail.
                if (fromLightApp) {
                    List<PersonDetail> contacts = new ArrayList<>();
                    List<PersonDetail> tempSelect = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                    if (tempSelect != null) {
                        contacts.addAll(tempSelect);
                    }
                    ObjectHolder2.getInstance().setObject(null);
                    if (contacts.size() > 0) {
                        PersonDetail p = contacts.get(0);
                        if (!selectedPersons.contains(p)) {
                            // onlyAdd is true, so a reply can add a person but never remove one.
                            toggleSelection(p, true);
                        }
                    }
                } else {
                    String userId = data.getStringExtra("userid");
                    String phone = data.getStringExtra("phone");
                    PersonDetail detail = new PersonDetail();
                    detail.id = userId;
                    detail.defaultPhone = phone;
                    detail.pinyin = AppConfig.DEFAULT_PINYIN;
                    if (!selectedPersons.contains(detail)) {
                        toggleSelection(detail, true);
                    }
                }

                break;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == mobileContactsLayout) {
            AnalyticsUtils.traceUmengEvent(getResources().getString(
                    R.string.extfriend_invite_umengkey), "入口点击量："
                    + getResources().getString(
                    R.string.extrafriend_mobilecontact_invite), "exfriend_invite");

            // The current picks go through ObjectHolder2 so the local-contact screen can start
            // from them; its reply arrives as request 291.
            Bundle extras = new Bundle();
            extras.putString("intent_extra_groupid", groupId);
            extras.putBoolean("intent_extra_from_chatting", fromChattingEdit);
            ObjectHolder2.getInstance().setObject(selectedPersons);
            if (fromLightApp) {
                extras.putBoolean("intent_extra_from_lightapp", true);
            }
            ActivityIntentTools.openActivityWithBundleForResult(this,
                    ExtraFriednLoacalContactActivity.class, extras, 291);

        } else if (v == inputPhoneLayout) {
            AnalyticsUtils.traceUmengEvent(getResources().getString(
                    R.string.extfriend_invite_umengkey), "入口点击量："
                    + getResources().getString(
                    R.string.extrafriend_input_phone_invite), "exfriend_invite");
            // This entry passes fromChatting, while the footer invite button below passes
            // fromChattingEdit.
            InvitesPhoneNumberActivity.start(this, null,
                    groupId, fromChatting, false, fromLightApp, getResources().getString(R.string.extraFriend));

        } else if (v == confirmBtn) {
            confirmSelection();
        } else if (v == inviteBtn) {
            InvitesPhoneNumberActivity.start(this, null,
                    groupId, fromChattingEdit, false, fromLightApp, getResources().getString(R.string.extraFriend));
        } else if (v == searchEdit) {
            AnalyticsUtils.traceClickEvent("exfriend_search");
        } else if (v == tabsLayout) {
            Intent intent = new Intent();
            // The tags screen gets the picks and the same mode, label and limit settings; its
            // reply arrives as request 12.
            ObjectHolder2.getInstance().setObject(selectedPersons);
            intent.putExtra("intent_is_selectmodel", editMode);
            intent.putExtra("is_show_bottom_btn_selected_empty", showBottomBtnWhenEmpty);
            intent.putExtra("intent_personcontact_bottom_text", bottomText);
            intent.putExtra("intent_maxselect_person_count", maxSelectCount);
            intent.setClass(this, ShowExtFriendTagsActivity.class);
            startActivityForResult(intent, 12);
            AnalyticsUtils.traceEvent("exfriend_tag", editMode ? "选人桥" : "通讯录");
        } else if (v == recommendsLayout) {
            // Opening recommendations resets both stored counts to zero, hides the badge and posts
            // RecommendCountClearedEvent on the main-thread bus.
            recommendCountView.setVisibility(View.GONE);
            UserPrefs.saveRecommendExtFriendCount(0);
            UserPrefs.saveExtFriendViewExtFriendCount(0);
            Intent intent = new Intent();
            intent.setClass(OutSideFriendsActivity.this, ExtraFriendRecommendActivity.class);
            startActivity(intent);
            BusProvider.postOnMain(new RecommendCountClearedEvent());
        }
    }


    private void refreshAdapters() {
        // Both adapters redraw from the shared picks and the current cursor.
        selectedAdapter.notifyDataSetChanged();
        colleagueAdapter.notifyDataSetChanged();
    }


    private void bindListeners() {
        colleagueList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press is ignored in edit mode but still returns true, which consumes the
                // event.
                if (editMode) {
                    return true;
                }
                PersonDetail p = null;
                if (view != headerView) {
                    // Adapter positions exclude header rows. With one header, the first friend's
                    // list position 1 becomes adapter position 0, and a negative result means a
                    // header row was pressed.
                    position -= colleagueList.getHeaderViewsCount();
                    if (position < 0) {
                        return true;
                    }
                    p = (PersonDetail) colleagueAdapter.getItem(position);
                }
                if (p == null) {
                    return true;
                }
                final PersonDetail cce = p;
                if (cce != null) {
                    DialogUtils.showConfirmDialog(
                            OutSideFriendsActivity.this,
                            OutSideFriendsActivity.this.getString(R.string.userinfo_destory_extfriendship),
                            OutSideFriendsActivity.this.getString(R.string.userinfo_destory_extfriendship_content),
                            OutSideFriendsActivity.this.getString(R.string.cancel), null,
                            OutSideFriendsActivity.this.getString(R.string.userinfo_destory), new MyDialogBase.ButtonClickListener() {
                                @Override
                                public void onBtnClick(View view) {
                                    // The confirm button of the dialog hands the pressed person to
                                    // presenter.select.
                                    presenter.select(cce);
                                }
                            });
                }
                return true;
            }
        });
        colleagueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonDetail p;
                if (view != headerView) {
                    // The same header offset applies here; taps on header rows return without any
                    // action.
                    position -= colleagueList.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    p = (PersonDetail) colleagueAdapter.getItem(position);
                    if (p == null) {
                        return;
                    }
                    if (editMode) {
                        // The person is skipped when presenter.isSelectable returns true for them.
                        if (presenter.isSelectable(p)) {
                            return;
                        }
                        toggleSelection(p, false);
                        // The flag makes the setText below clear the box without re-running the
                        // filter or switching the header layout.
                        ignoreTextChange = true;
                        searchEdit.setText("");
                    } else {
                        // When browsing, the tap opens the person's info; edits or deletions come
                        // back as request 10.
                        ActivityIntentTools.openPersonInfoForResult(OutSideFriendsActivity.this, p, 10);
                    }
                }
            }
        });
        colleagueList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the keyboard. Returning false leaves scrolling and
                // clicks to the list.
                ActivityUtils.hideSoftInput(OutSideFriendsActivity.this);
                return false;
            }
        });
        this.selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check guards against taps on positions past the current list size. A
                // tapped chip is already picked, so the toggle removes it.
                if (position < selectedPersons.size()) {
                    PersonDetail clickedPerson = selectedPersons.get(position);
                    if (clickedPerson != null) {
                        toggleSelection(clickedPerson, false);
                    }
                }
            }
        });
    }

    private void bindClickListeners() {
        // Must run after initView, because these views are created there. The search box's click
        // listener is set in initSearch instead.
        confirmBtn.setOnClickListener(this);
        inviteBtn.setOnClickListener(this);
        mobileContactsLayout.setOnClickListener(this);
        inputPhoneLayout.setOnClickListener(this);
        tabsLayout.setOnClickListener(this);
        recommendsLayout.setOnClickListener(this);
    }

    private void showGuideIfNeeded() {
        // The preference is cleared right after showing, so the tips dialog appears only once.
        if (AppPrefs.isShowExtContactTips()) {
            DialogFactory.showExtContactTipsDialog(this);
            AppPrefs.setShowExtContactTips(false);
        }
    }

    private void setupBottomPanel() {
        // Only the new selection style in edit mode swaps the bottom area; in all other cases the
        // layout from initView stays as it is.
        if (!TeamPrefs.isNewContactSelectedStyle()
                || !editMode)
            return;
        bottomSelectLayout.setVisibility(View.GONE);
        RelativeLayout bottomLayout = ((RelativeLayout) findViewById(R.id.layout_detail_bottom));
        bottomLayout.setVisibility(View.VISIBLE);
        // Both bottom-bar actions lead to confirmSelection or the bar's own selected-people page,
        // matching the old confirm button.
        View view = personSelector.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onConfirmClick() {
                confirmSelection();
            }

            @Override
            public void onSelectedCountClick() {
                personSelector.openSelectedPage(OutSideFriendsActivity.this);
            }
        });
        bottomLayout.addView(view);
        personSelector.updateState(selectedPersons, showBottomBtnWhenEmpty, bottomText);
    }

    private void confirmSelection() {
        // The light-app path returns the picks both as an extra and in ObjectHolder2, without
        // shareGroupId or the confirm-to-end flag.
        if (fromLightApp) {
            Intent data = new Intent();
            data.putExtra("get_excutor_result_key", selectedPersons);
            ObjectHolder2.getInstance().setObject(selectedPersons);
            OutSideFriendsActivity.this.setResult(Activity.RESULT_OK, data);
            superFinish();
        } else {
            finishWithResult();
        }
    }

    private void updateRecommendCount() {
        // Called from the receiver too, so it does nothing until the header has set up the badge
        // view.
        if (recommendCountView != null) {
            int recommendCount = UserPrefs.getRecommendExtFriendCount();
            if(recommendCount > 0) {
                recommendCountView.setVisibility(View.VISIBLE);
                // At 99 or more the badge stays visible but its text is set empty; below that it
                // shows the number.
                if(recommendCount >= 99){
                    recommendCountView.setText("");
                } else {
                    recommendCountView.setText(recommendCount + "");
                }
            } else {
                recommendCountView.setVisibility(View.GONE);
            }
        }
    }

    private void scrollSelectedToEnd(){
        // Posting with a 100 ms delay gives the horizontal list time to take in the new item
        // before the last index is selected.
        selectedPersonList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(selectedAdapter != null && selectedAdapter.getCount() > 0) {
                    selectedPersonList.setSelection(selectedAdapter.getCount() -1);
                }
            }
        }, 100);
    }

    private void toggleSelection(PersonDetail p, boolean onlyAdd) {
        // People already picked are removed unless onlyAdd is set. A null person that is not in
        // the list adds nothing, but the labels below still refresh.
        if (selectedPersons.contains(p)) {
            if (!onlyAdd) {
                int i = selectedPersons.indexOf(p);
                selectedPersons.remove(i);
            }
        } else if (p != null) {
            // In single-choice mode, the previous pick is dropped before the new one is added.
            if (!multipleChoice)
                selectedPersons.clear();
            // Forward-multi mode caps the picks at 9: a tenth pick shows a toast and returns
            // before the UI refresh.
            if (forwardMultiMode && selectedPersons != null && selectedPersons.size() >= 9) {
                ToastUtils2.showToast(this, ResourceUtils.getString(R.string.forward_max_count));
                return;
            }
            // When the checker reports that maxSelectCount has been reached, it returns true and
            // the person is not added.
            if(SelectLimitChecker.getInstance().warnMaxSelected(this, maxSelectCount, selectedPersons)) {
                return;
            }
            selectedPersons.add(p);
        }
        selectedAdapter.notifyDataSetChanged();
        scrollSelectedToEnd();

        // The same label rule as in initView: "bottomText(n)" and enabled for n > 0, plain text
        // and disabled for none.
        if (selectedPersons.size() > 0) {
            confirmBtn.setText(bottomText + "(" + selectedPersons.size() + ")");
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setText(bottomText);
            confirmBtn.setEnabled(false);
        }
        if (showBottomBtnWhenEmpty) {
            confirmBtn.setEnabled(true);
        }
        personSelector.updateState(selectedPersons, showBottomBtnWhenEmpty, bottomText);
        colleagueAdapter.notifyDataSetChanged();
    }

    private void updateEmptyState(Cursor cursor) {
        // Rows hide the empty hint, the divider and the empty layout and set the bg1 background.
        // No rows shows the hint and divider instead.
        if (cursor != null && cursor.getCount() > 0) {
            recommendDivider.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            contentHint.setVisibility(View.GONE);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.bg1));
            if (editMode) {
                refreshAdapters();
            }
            colleagueAdapter.notifyDataSetChanged();
        } else {
            contentHint.setVisibility(View.VISIBLE);
            recommendDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the finish override so edit mode returns its result, and returning
        // true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Balances the registerReceiver call in onCreate before the base class tears down.
            unregisterReceiver(receiver);
        }
        if (presenter != null) {
            presenter.showLoading();
        }
        super.onDestroy();
    }


}
