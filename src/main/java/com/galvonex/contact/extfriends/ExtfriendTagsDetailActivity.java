/*
 * Shows the members of one external-friend tag, either as a read-only list the user can edit or,
 * when opened in select mode, as a person picker. In the editing list the user adds members
 * through another screen, removes them by long press, renames the tag and deletes it. onCreate
 * reads the intent extras into fields, builds the views and listeners, and finally hands the
 * presenter either a company-role tag id or a preview tag object. Presenter results come back
 * through the PersonSearchView callbacks, which refill personList or selectedPersons in place.
 * Both lists are shared by the two adapters, so every change is followed by adapter notifications
 * and refreshBottomState. Lists move between activities through the ObjectHolder2 singleton, not
 * through intent extras.
 */
package com.galvonex.contact.extfriends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ContactSelectAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.fragment.OutSideFriendsActivity;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.domain.ExtFriendTagInfo;
import com.galvonex.im.group.event.PersonChangedEvent;
import com.galvonex.ui.contract.PersonCheckContract;
import com.galvonex.ui.presenter.ExtfriendTagsDetailsPresenter;
import com.galvonex.ui.view2.PersonSearchView;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签成员编辑绑定,预览
 */
public class ExtfriendTagsDetailActivity extends SwipeBackActivity implements
        PersonSearchView {

    /**
     * Set in initPresenter as the last step of onCreate; the listeners only read it when they
     * fire, so they can be wired up before it exists.
     */
    private PersonCheckContract presenter;
    private TextView tagNameText;
    private IndexableListView personListView;
    private ContactSelectAdapter personAdapter;
    private LinearLayout headerMainLayout;
    private View headerView;
    /**
     * The current picks. Both adapters hold this same instance, so its contents are replaced with
     * clear/addAll rather than by reassigning the field, which would leave the adapters showing
     * the old list.
     */
    private List<PersonDetail> selectedPersons;
    /**
     * Rows shown in the main list; ContactSelectAdapter holds this instance and onSearchResult
     * refills it in place.
     */
    private List<PersonDetail> personList;
    /**
     * Created on the first tap of the title bar's right button and reused after that.
     */
    private DialogBottom bottomDialog = null;
    private LinearLayout addTagPersonsLayout;
    private ImageView selectAllIcon;
    private TextView confirmButton;
    private TextView commonMemberNameText;
    RelativeLayout bottomSelectLayout;
    private HorizontalListView selectedPersonsList;
    private SelectedPersonAdapter selectedPersonAdapter;
    private LinearLayout selectAllLayout;
    private ExtFriendTagInfo previewTagInfo = null;
    private String tagName = null;
    private boolean isSelectMode = false;
    private boolean isMultiSelect = true;
    /**
     * Inverted meaning: true means the next tap on the select-all icon selects everyone, and false
     * means the next tap clears the visible people.
     */
    private boolean isSelectAllChecked = true;
    private boolean isFromCompanyRole = false;
    private String companyRoleTagsId;
    private LinearLayout searchRootLayout;
    private TextView searchButton;
    private EditText searchEdit;
    ImageView searchClearButton;
    private String companyRoleTagsTitle;
    private boolean isShowMe = false;
    private Intent forwardIntent;
    private boolean isShowSelectAll = true;
    private boolean showEmptyBottomButton = false;
    private String bottomText;
    private boolean isForwardMode = false;
    /**
     * Both limits default to -1 when the extra is absent and are passed unchanged to
     * SelectLimitChecker.
     */
    private int maxSelectCount = -1;
    private int minSelect = -1;
    public final int typeTag = 1;
    public final int typePerson = 2;
    public final int typeCompany = 3;

    /**
     * Both lists are created before the null-intent check, so later code finds them non-null even
     * without an intent. This must run before the views are built, because initViews, the
     * listeners and the title bar setup all branch on these flags.
     */
    private void readIntentExtras() {
        selectedPersons = new ArrayList<>();
        personList = new ArrayList<>();
        if (getIntent() != null) {
            tagName = getIntent().getStringExtra(
                    "intent_set_extfriendtags_values");
            previewTagInfo = (ExtFriendTagInfo) getIntent()
                    .getSerializableExtra("intent_from_preview_taginfo");
            isSelectMode = getIntent().getBooleanExtra(
                    "intent_is_select_model", false);
            isFromCompanyRole = getIntent().getBooleanExtra(
                    "intent_is_from_companyRole_tags", false);
            companyRoleTagsId = getIntent().getStringExtra(
                    "intent_companyRole_tags_id");
            companyRoleTagsTitle = getIntent().getStringExtra(
                    "intent_companyRole_tags_title");
            isShowMe = getIntent().getBooleanExtra(
                    "intent_is_showme", false);
            isMultiSelect = getIntent().getBooleanExtra(
                    "intent_is_multi",
                    true);

            // Forward mode adds forward_multi_send to the result and caps selection at nine people
            // in togglePersonSelect.
            isForwardMode = getIntent().getBooleanExtra(
                    "forward_multi_mode", false);
            forwardIntent = getIntent().getParcelableExtra(
                    "forward_intent");

            isShowSelectAll = getIntent().getBooleanExtra(
                    "intent_is_show_selectAll",
                    true);

            showEmptyBottomButton = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");

            maxSelectCount = getIntent().getIntExtra(
                    "intent_maxselect_person_count", -1);
            minSelect = getIntent().getIntExtra(
                    "intent_from_mini_selected", -1);
            // A missing or empty label falls back to the default string, so the confirm button is
            // never blank; with three picks it reads as that default followed by "(3)".
            if (TextUtils.isEmpty(bottomText))
                bottomText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
        }
    }

    private void initPresenter() {
        // The presenter receives the activity both in its constructor and through bindView. The
        // company-role path passes isShowMe and then the tag id. The other path passes the
        // serialized preview tag, which is null if that extra was not supplied.
        presenter = new ExtfriendTagsDetailsPresenter(ExtfriendTagsDetailActivity.this);
        presenter.bindView(this);
        if (isFromCompanyRole) {
            presenter.setShowMe(isShowMe);
            presenter.showLoadError(companyRoleTagsId);
        } else {
            presenter.showTagInfo(previewTagInfo);
        }
    }

    private void initViews() {
        personListView = (IndexableListView) findViewById(R.id.lv_tags_persons);
        selectAllIcon = (ImageView) findViewById(R.id.iv_selectAll);
        searchRootLayout = (LinearLayout) findViewById(R.id.search_root);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchClearButton = (ImageView) findViewById(R.id.search_header_clear);
        commonMemberNameText = (TextView) findViewById(R.id.common_member_item_tv_name);
        // The header is inflated without a parent and then added as a list header, so list
        // positions are offset by the header count (see the item click handler).
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = inflater.inflate(R.layout.extfriend_tags_detail_header,
                null);
        tagNameText = (TextView) headerView.findViewById(R.id.tv_extfriend_tag);
        headerMainLayout = (LinearLayout) headerView.findViewById(R.id.ll_header_main);
        if (!StringUtils2.isEmpty(tagName)) {
            tagNameText.setText(tagName);
        }
        addTagPersonsLayout = (LinearLayout) headerView.findViewById(R.id.ll_add_tagpersons);
        personListView.addHeaderView(headerView);
        // Both lists are passed by reference and mutated later, so notifyDataSetChanged is enough
        // to refresh this adapter.
        personAdapter = new ContactSelectAdapter(this, personList, selectedPersons);
        // Outside select mode the list only displays people; taps open person info instead of
        // toggling a selection.
        if (!isSelectMode) {
            personAdapter.setReadOnly(true);
        } else {
            personAdapter.setReadOnly(false);
        }
        personAdapter.setSectionEnabled(true);
        personAdapter.setShowDetail(true);
        personListView.setFastScrollEnabled(true);
        personListView.setAdapter(personAdapter);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.bottom_select_persons);
        selectedPersonsList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        selectAllLayout = (LinearLayout) findViewById(R.id.ll_select_all);

        selectedPersonAdapter = new SelectedPersonAdapter(this,
                selectedPersons);
        selectedPersonsList.setAdapter(selectedPersonAdapter);
        // readIntentExtras always starts selectedPersons empty, so the disabled branch is the one
        // that runs at startup; the count label is set later by refreshBottomState.
        if (selectedPersons != null) {
            if (selectedPersons.size() == 0) {
                confirmButton.setEnabled(false);
                confirmButton.setClickable(false);
            } else {
                confirmButton.setEnabled(true);
                confirmButton.setClickable(true);
                confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
            }
        }

        // In select mode the bottom bar shows and the tag header hides. The select-all row
        // survives only for company-role tags in multi-select mode with select-all allowed. The
        // search row shows only for company-role tags.
        if (isSelectMode) {
            bottomSelectLayout.setVisibility(View.VISIBLE);
            if (isMultiSelect && isShowSelectAll) {
                selectAllLayout.setVisibility(View.VISIBLE);
            } else {
                selectAllLayout.setVisibility(View.GONE);
            }
            headerMainLayout.setVisibility(View.GONE);

            if (isFromCompanyRole) {
                searchRootLayout.setVisibility(View.VISIBLE);
                if (!StringUtils2.isEmpty(companyRoleTagsTitle)) {
                    commonMemberNameText.setText(companyRoleTagsTitle);
                }
            } else {
                // This overrides the select-all visibility set a few lines above for
                // non-company-role tags.
                selectAllLayout.setVisibility(View.GONE);
                searchRootLayout.setVisibility(View.GONE);
            }
            // personSelectHelper is created with the activity instance, so it exists here whether
            // or not initSelectBottomLayout built its view.
            personSelectHelper.updateState(selectedPersons, showEmptyBottomButton, bottomText);
        } else {
            searchRootLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            bottomSelectLayout.setVisibility(View.GONE);
            headerMainLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });
        addTagPersonsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openOutsideFriends();
            }
        });
        personListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps on the tag header row are ignored.
                if (view == headerView) {
                    return;
                }
                if (personList.size() > 0) {

                    // List positions count header rows too; with one header, position 1 maps to
                    // personList index 0.
                    int headerViewCount = personListView
                            .getHeaderViewsCount();
                    final PersonDetail persondetail = personList
                            .get(position - headerViewCount);
                    if (persondetail == null)
                        return;
                    // In select mode a tap toggles the person. Otherwise it opens person info with
                    // request code 3, and onActivityResult ignores that code.
                    if (isSelectMode) {
                        togglePersonSelect(persondetail);
                    } else {
                        ActivityIntentTools.openPersonInfoForResult(
                                ExtfriendTagsDetailActivity.this, persondetail, 3);
                    }
                }
            }
        });

        personListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view,
                                           int position, long id) {

                if (parent == headerView) {
                    return true;
                }

                // Negative positions are dropped here. The index left after subtracting headers is
                // checked again below, so a long press on the header returns early there.
                if (position < 0) {
                    return true;
                }
                if (personList.size() > 0) {

                    int headerViewCount = position
                            - personListView.getHeaderViewsCount();
                    if (headerViewCount < 0)
                        return true;
                    final PersonDetail persondetail = personList
                            .get(headerViewCount);
                    // A one-element list lets removal use the same presenter.showPersons call that
                    // adds people. Here the flag is true; the add path under request code 1 passes
                    // false.
                    final List<PersonDetail> deleteList = new ArrayList<>();
                    if (persondetail == null)
                        return true;
                    deleteList.add(persondetail);
                    DialogUtils
                            .showConfirmDialog(
                                    ExtfriendTagsDetailActivity.this,
                                    getString(R.string.extfriend_tags_delete_warning),
                                    "", getString(R.string.cancel), null,
                                    getString(R.string.userinfo_destory), new MyDialogBase.ButtonClickListener() {

                                        @Override
                                        public void onBtnClick(View view) {
                                            presenter.showPersons(tagNameText.getText().toString(), deleteList, true);
                                        }
                                    });
                }
                // Returning true consumes the long press, so a normal click is not delivered as
                // well.
                return true;
            }
        });

        // Opens the rename screen prefilled with the displayed name; its answer arrives under
        // request code 2.
        tagNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //标签详情页里编辑保存标签
                Intent intent = new Intent();
                intent.setClass(ExtfriendTagsDetailActivity.this,
                        SetExtFriendTags.class);
                intent.putExtra("intent_previous_values", tagNameText.getText().toString());
                intent.putExtra("intent_is_from_tagsdetail",
                        true);
                startActivityForResult(intent, 2);
            }
        });

        selectAllIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the current flag, and selectAll inverts it afterwards, so taps alternate
                // between select-all and clear.
                selectAll(isSelectAllChecked);
            }
        });
        selectedPersonsList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {

                        // The strip's position indexes selectedPersons directly; in multi-select a
                        // tap on a chip removes that person.
                        PersonDetail persondetail = selectedPersons
                                .get(position);
                        if (persondetail != null) {
                            togglePersonSelect(persondetail);
                        }
                    }
                });

        searchClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            // Shows the clear button only while there is text. Outside company-role tags that is
            // the only effect; otherwise the select-all row hides during a search and returns when
            // the search is cleared.
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String hint = searchEdit.getText().toString();
                if (hint != null && hint.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    if (!isFromCompanyRole) {
                        return;
                    }
                    selectAllLayout.setVisibility(View.GONE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                    if (!isFromCompanyRole) {
                        return;
                    }
                    // When the search is cleared, the select-all row returns only in multi-select
                    // mode and if the caller allowed it.
                    if (isMultiSelect && isShowSelectAll)
                        selectAllLayout.setVisibility(View.VISIBLE);
                    else
                        selectAllLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, clearing included, sends the trimmed text to presenter.showHint;
                // results return through onSearchResult and showSearchError.
                String hint = s.toString().trim();
                presenter.showHint(hint);
            }
        });

    }

    /**
     * 底部选人
     */
    PersonSelectBottomBar personSelectHelper = new PersonSelectBottomBar();

    /**
     * Enables the confirm button and appends the count: with bottomText "Send" and two picks, it
     * reads "Send(2)". With no picks it shows the plain label, disabled unless
     * showEmptyBottomButton forces it enabled. In select mode the new-style bar is refreshed too.
     */
    private void refreshBottomState() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText + "(" + selectedPersons.size()
                    + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }
        if (showEmptyBottomButton) {
            confirmButton.setEnabled(true);
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        if (isSelectMode) {
            personSelectHelper.updateState(selectedPersons, showEmptyBottomButton, bottomText);
        }
    }

    /**
     * The current members go into ObjectHolder2 before the picker starts under request code 1. The
     * picker's chosen list is read back from the same holder in onActivityResult.
     */
    private void openOutsideFriends() {
        Intent intent = new Intent();
        intent.putExtra("isEditModle", true);
        intent.setClass(ExtfriendTagsDetailActivity.this,
                OutSideFriendsActivity.class);
        intent.putExtra("is_multiple_choice", true);
        intent.putExtra("intent_is_from_person_select", true);
        ObjectHolder2.getInstance().setObject(personList);
        startActivityForResult(intent, 1);
    }

    /**
     * The first call builds the dialog and attaches the items and listener through showResIds;
     * later calls only show the existing dialog again.
     */
    private void showMoreDialog() {
        if (bottomDialog == null) {
            bottomDialog = new DialogBottom(this);
        } else {
            bottomDialog.show();
            return;
        }
        List<Integer> lists = new ArrayList<Integer>();
        lists.add(R.string.extfriend_tags_delete);
        lists.add(R.string.btn_dialog_cancel);
        bottomDialog.showResIds(lists,
                new DialogBottom.ResIdSelectListener() {

                    @Override
                    public void onResIdSelected(int resId) {
                        bottomDialog.dismiss();
                        switch (resId) {
                            case R.string.extfriend_tags_delete:
                                AnalyticsUtils.trackEvent("exfriend_tag_delete");
                                // Uses the name currently displayed, which can differ from the
                                // intent's name after a rename under request code 2.
                                presenter.showEmpty(tagNameText.getText().toString());
                                break;
                            case R.string.btn_dialog_cancel:
                                bottomDialog.dismiss();
                                break;
                        }
                    }
                });
    }

    /**
     * The title comes from tagName and is replaced by the company-role title when one is present;
     * the "more" button shows only outside select mode.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(tagName);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(getString(R.string.contact_more));
        if (isSelectMode) {
            titleBar.setRightBtnStatus(View.GONE);
        } else {
            titleBar.setRightBtnStatus(View.VISIBLE);
        }
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMoreDialog();
            }
        });

        if (isFromCompanyRole && !StringUtils2.isEmpty(companyRoleTagsTitle))
            titleBar.setTopTitle(companyRoleTagsTitle);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In select mode, back still returns RESULT_OK with the confirm flag false and the
                // current selection in ObjectHolder2.
                if (!isSelectMode) {//非编辑模式直接返回
                    finish();
                    return;
                }
                finishWithResult(false);
            }
        });
    }

    /**
     * Replaces personList's contents in place; a null result leaves the list unchanged.
     */
    @Override
    public void onSearchResult(List<PersonDetail> searchresult) {
        if (searchresult != null) {
            personList.clear();
            personList.addAll(searchresult);
            personAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1:
                if (intent != null && RESULT_OK == resultCode) {
                    // Copies the holder's list into a fresh list and then clears the holder, so a
                    // later read does not pick up this list again. A cancelled result or null data
                    // leaves the holder untouched.
                    List<PersonDetail> addlists = new ArrayList<PersonDetail>();
                    List<PersonDetail> addlist = (List<PersonDetail>) ObjectHolder2
                            .getInstance()
                            .getObject();
                    if (addlist != null) {
                        addlists.addAll(addlist);
                    }
                    ObjectHolder2.getInstance().setObject(null);
                    presenter.showPersons(tagNameText.getText().toString(), addlists, false);
                }
                break;
            case 2:
                if (intent != null && RESULT_OK == resultCode) {

                    // Only a non-empty new name replaces the header text; the title bar is not
                    // changed here.
                    String newtagstring = intent
                            .getStringExtra("intent_new_tags_back");
                    if (!StringUtils2.isEmpty(newtagstring)) {
                        tagNameText.setText(newtagstring);
                    }
                }

                break;
            // Results from person info (code 3) and unknown codes are ignored.
            case 3:
            default:
                break;
        }
    }

    /**
     * The layout must be set before any findViewById, and the extras read before anything checks
     * the flags. The new bottom bar is built before initViews, and the presenter comes last so its
     * first callbacks find the views and adapters ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_extfriend_tags_detail);
        readIntentExtras();
        initTitleBar(this);
        initSelectBottomLayout();
        initViews();
        initListeners();
        initPresenter();
    }

    /**
     * Otto subscriber; it does nothing while presenter has not been created yet.
     */
    @Subscribe
    public void onSyncPersonEvent(PersonChangedEvent syncPersonEvent) {
        if (presenter != null) {
            presenter.onSyncPersonEvent();
        }
    }

    /**
     * Steps the index back after each removal so the element shifted into slot i is still checked.
     * For example, removing A from [A,B,C] takes i to -1, then the loop increments it to 0 and
     * checks B. Membership is decided by presenter.containsPerson.
     */
    private void removePersons(List<PersonDetail> removedPersons) {
        if (removedPersons == null) {
            return;
        }
        for (int i = 0; i < selectedPersons.size(); i++) {
            if (i >= 0 && presenter.containsPerson(selectedPersons.get(i), removedPersons)) {
                selectedPersons.remove(i);
                i--;
            }
        }
    }

    /**
     * The selection goes back through ObjectHolder2, and the intent carries only flags. toEnd is
     * true from the confirm buttons and false from the back button in select mode.
     */
    private void finishWithResult(boolean toEnd) {
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(
                selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", toEnd);
        setResult(RESULT_OK, intent);
        if (isForwardMode) {
            intent.putExtra("forward_multi_send", true);
        }
        super.finish();
    }

    /**
     * 全选
     */
    private void selectAll(boolean selectAll) {
        // Selecting adds each visible person not already chosen, so picks made outside the current
        // list are kept. Clearing removes only the visible people. The flag is then inverted so
        // the next tap does the opposite.
        if (selectAll) {
            for (int i = 0; i < personList.size(); i++) {
                PersonDetail persondetail = personList.get(i);
                if (!presenter.containsPerson(persondetail, selectedPersons)) {
                    selectedPersons.add(persondetail);
                }
            }
            selectAllIcon
                    .setImageResource(R.drawable.common_select_check);
        } else {
            removePersons(personList);
            selectAllIcon
                    .setImageResource(R.drawable.common_select_uncheck);
        }
        isSelectAllChecked = !selectAll;
        selectedPersonAdapter.notifyDataSetChanged();
        personAdapter.notifyDataSetChanged();
        refreshBottomState();
    }

    /**
     * Replaces the whole selection, then sets the icon and flag from presenter.isSameSelection
     * against personList.
     */
    @Override
    public void onSearchMore(List<PersonDetail> searchresult) {
        if (searchresult != null) {
            selectedPersons.clear();
            selectedPersons.addAll(searchresult);
            selectedPersonAdapter.notifyDataSetChanged();
            personAdapter.notifyDataSetChanged();
            if (presenter.isSameSelection(personList, selectedPersons)) {
                selectAllIcon
                        .setImageResource(R.drawable.common_select_check);
                isSelectAllChecked = false;
            } else {
                selectAllIcon
                        .setImageResource(R.drawable.common_select_uncheck);
                isSelectAllChecked = true;
            }
        }

        refreshBottomState();
    }

    /**
     * A non-empty hint is set as the adapter's keyword, and the fast-scroll sections are refreshed
     * from the adapter; an empty hint changes nothing here.
     */
    @Override
    public void showSearchError(String hint) {
        if (!StringUtils2.isEmpty(hint) && personListView != null) {
            personAdapter.setKeyword(hint);
            if (personListView.getmScroller() != null) {
                personListView.getmScroller().setSections((String[]) personAdapter.getSections());
            }
            personAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 单选 / 多选
     */
    private void togglePersonSelect(PersonDetail persondetail) {
        // Single select: the selection always ends up holding exactly this person.
        if (!isMultiSelect) {
            selectedPersons.clear();
            selectedPersons.add(persondetail);
        } else {
            //这个点击事件是点一次 插入一次  再点就是删除
            boolean exist = presenter.containsPerson(persondetail, selectedPersons);
            // Removing a person means the visible list can no longer be fully selected, so the
            // icon resets and the next select-all tap selects again.
            if (exist) {
                boolean removed = false;
                for (int i = 0; i < selectedPersons.size(); i++) {
                    String selectedId = selectedPersons.get(i).id;
                    if (persondetail.id.equals(selectedId)) {
                        selectedPersons.remove(persondetail);
                        removed = true;
                        break;
                    }
                }
                if (removed) {
                    selectAllIcon
                            .setImageResource(R.drawable.common_select_uncheck);
                    isSelectAllChecked = true;
                }
            } else {
                // In forward mode, a tap when nine are already selected shows a toast and adds
                // nobody.
                if (isForwardMode && selectedPersons != null
                        && selectedPersons.size() >= 9) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            ResourceUtils.getString2(R.string.forward_max_count));
                    return;
                }

                // The general limit is checked before adding; when warnMaxSelected returns true,
                // the person is not added.
                if (SelectLimitChecker.getInstance().warnMaxSelected(this, maxSelectCount, selectedPersons)) {
                    return;
                }
                selectedPersons.add(persondetail);
                // After an add, the icon shows checked when the presenter reports that the
                // selection matches personList.
                if (presenter.isSameSelection(personList, selectedPersons)) {
                    selectAllIcon
                            .setImageResource(R.drawable.common_select_check);
                    isSelectAllChecked = false;
                } else {
                    selectAllIcon
                            .setImageResource(R.drawable.common_select_uncheck);
                    isSelectAllChecked = true;
                }
            }
        }
        selectedPersonAdapter.notifyDataSetChanged();
        personAdapter.notifyDataSetChanged();
        refreshBottomState();
    }


    /**
     * The new-style bar is used only when the TeamPrefs flag is set and the screen is in select
     * mode. The old bottom layout is hidden and the bar's view is added into layout_detail_bottom.
     */
    private void initSelectBottomLayout() {
        if (TeamPrefs.isNewContactSelectedStyle() && isSelectMode) {
            View old = findViewById(R.id.person_select_bottom_layout);
            old.setVisibility(View.GONE);
            RelativeLayout contactBottom = (RelativeLayout) findViewById(R.id.layout_detail_bottom);
            contactBottom.setVisibility(View.VISIBLE);
            View view = personSelectHelper.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
                @Override
                public void onConfirmClick() {
                    // This confirm path enforces the minimum count before finishing;
                    // confirmButton's own listener calls finishWithResult without this check.
                    if (SelectLimitChecker.getInstance().warnMinSelected(ExtfriendTagsDetailActivity.this, minSelect, selectedPersons)) {
                        return;
                    }
                    finishWithResult(true);
                }

                @Override
                public void onSelectedCountClick() {
                    // Tapping the selected-count area opens the helper's selected-persons page.
                    personSelectHelper.openSelectedPage(ExtfriendTagsDetailActivity.this);
                }
            });
            contactBottom.addView(view);
        }
    }


}
