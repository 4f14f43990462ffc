/*
 * Lets the user browse role groups loaded by a presenter, search roles by keyword, and either pick
 * roles or pick people reached through those roles. Two modes set by the
 * "intent_from_personcontact_selected" extra decide most branches. In role mode, selectedRoles is
 * shared by the bottom strip and the search adapter and is returned under "intent_selected_back".
 * In person mode, taps open person pickers with request code 291, and selectedPersons travels to
 * and from them through the ObjectHolder2 singleton. onCreate runs the init steps in a fixed order
 * because each step reads views or flags set by the one before it.
 */
package com.galvonex.contact.role.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ObjectHolder2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.domain.RoleTagItem;
import com.galvonex.contact.domain.RoleSearchItem;
import com.galvonex.contact.domain.TagItem;
import com.galvonex.contact.extfriends.ExtfriendTagsDetailActivity;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;
import com.galvonex.contact.role.adapter.RoleListAdapter;
import com.galvonex.contact.role.adapter.RoleSearchAdapter;
import com.galvonex.contact.role.adapter.RoleTagAdapter;
import com.galvonex.contact.role.presenter.RoleGroupContract;
import com.galvonex.contact.role.presenter.RoleGroupPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View2 so the presenter can push tag groups, search hits, preselected people and empty
 * or loading states back through the show* callbacks.
 */
public class RoleGroupsMainActivity extends SwipeBackActivity implements RoleGroupContract.View2 {

    /**
     * Filled from "intent_from_ignores_person_ids" in initData and reset to null in onDestroy;
     * being public static, it can be read without an instance while this screen exists.
     */
    public static List<String> filterOids;
    private HorizontalListView bottomListView;
    private TextView searchButton;
    /**
     * People picked in person mode; the code changes it in place with clear and addAll and then
     * notifies personAdapter, and hands this same list out through ObjectHolder2.
     */
    private List<PersonDetail> selectedPersons;
    private EditText searchEdit;
    private ImageView searchClearButton;
    /**
     * Bottom-button label in person mode; readIntentExtras falls back to the default select text
     * when the extra is null or empty.
     */
    private String bottomBtnTextCustom;
    private TextView emptyDataView;
    /**
     * Roles preselected by the caller under "intent_white_list"; initData copies them into
     * selectedRoles.
     */
    private List<RoleInfo> whiteRoleList;
    private LinearLayout searchHeaderLayout;
    private RoleTagAdapter tagAdapter;
    private List<TagItem> tagList;
    private List<RoleTagItem> tagDetailList;
    /**
     * Role-mode selection, given to both roleListAdapter and searchAdapter; it is toggled by taps,
     * replaced by RoleGroupInfoActivity results, and returned when the screen finishes.
     */
    private List<RoleInfo> selectedRoles;
    private ListView searchListView;
    private RoleSearchAdapter searchAdapter;
    private List<RoleInfo> searchRoles;
    private List<RoleSearchItem> searchRoleItems;
    private RelativeLayout emptyRoleLayout;
    private RoleGroupContract.Presenter presenter;
    private SelectedPersonAdapter personAdapter;
    private TextView bottomButton;
    private RoleListAdapter roleListAdapter;
    /**
     * Read from "intent_black_list" and only forwarded to RoleGroupInfoActivity; nothing in this
     * screen filters by it.
     */
    private List<RoleInfo> blackRoleList;
    private ListView mListView;
    /**
     * Role-mode label; with selections the count is appended, e.g. two roles give "label(2)".
     */
    private String bottomBtnText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
    public final int selectMode = 1;
    private boolean isMultiSelect = false;
    private String appIds = "";
    private boolean fromPersonContact = false;
    private boolean isShowMe = false;
    private boolean isMultipleChoice = true;                        // 人员列表是否多选
    private boolean isShowSelectAll = true;
    private boolean isShowBottomBtnWhenEmpty = false;
    private boolean forwardMultiMode = false;
    /**
     * -1 is the default when the caller sets no limit; the value is only forwarded to the person
     * pickers.
     */
    private int maxSelect = -1;
    private List<String> selectedPersonIds = null;
    private boolean fromJsBridge = false;
    /**
     * Checked on the new-style confirm only when greater than zero.
     */
    private int minSelect = -1;
    /**
     * Created during construction, so it posts to that thread's looper; scrollToLastRole uses it
     * for a delayed post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    break;
            }
        }
    };

    /**
     * Used only when fromPersonContact is set and TeamPrefs selects the new bottom style, see
     * initPersonPanel.
     */
    PersonSelectBottomBar selectedPersonPanel = new PersonSelectBottomBar();

    /**
     * Needs the views from initViews and initSearchViews and the fromPersonContact flag from
     * readIntentExtras, so onCreate calls it after all three.
     */
    private void initData() {
        tagList = new ArrayList<>();
        tagDetailList = new ArrayList<>();
        selectedRoles = new ArrayList<>();
        searchRoles = new ArrayList<>();
        searchRoleItems = new ArrayList<>();
        selectedPersons = new ArrayList<>();
        // Group rows are not selectable themselves; a tap is handled by the mListView item
        // listener instead.
        tagAdapter = new RoleTagAdapter(this, tagList, tagDetailList);
        tagAdapter.setSelectable(false);
        mListView.setAdapter(tagAdapter);

        personAdapter = new SelectedPersonAdapter(this, selectedPersons);
        roleListAdapter = new RoleListAdapter(this, selectedRoles);

        // The bottom strip shows picked people in person mode and picked roles otherwise.
        if (fromPersonContact) {
            bottomListView.setAdapter(personAdapter);
        } else {
            bottomListView.setAdapter(roleListAdapter);
        }

        searchAdapter = new RoleSearchAdapter(this, searchRoles, searchRoleItems, selectedRoles);
        // Search hits toggle selection only in role mode; in person mode a hit opens the tag
        // detail screen instead.
        if (fromPersonContact) {
            searchAdapter.setSelectable(false);
        } else {
            searchAdapter.setSelectable(true);
        }
        searchListView.setAdapter(searchAdapter);
        searchListView.setVisibility(View.GONE);
        // Unchecked casts of serializable extras; a null or empty white list leaves selectedRoles
        // empty.
        whiteRoleList = (List<RoleInfo>) getIntent().getSerializableExtra("intent_white_list");
        isMultiSelect = getIntent().getBooleanExtra("intent_ismulti", false);
        appIds = getIntent().getStringExtra("intent_req_appids");
        if (whiteRoleList != null && !whiteRoleList.isEmpty()) {
            selectedRoles.addAll(whiteRoleList);
            roleListAdapter.notifyDataSetChanged();
        }
        blackRoleList = (List<RoleInfo>) getIntent().getSerializableExtra("intent_black_list");
        // Sets the initial role-mode button state, e.g. three white-listed roles give an enabled
        // "label(3)", and none gives a disabled bare label.
        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }
        // 直接从PersonContact点击跳转过来
        if (fromPersonContact) {
            // ObjectHolder2 is the hand-off slot from the caller; it is cleared after copying so a
            // later read does not pick up the same list again.
            List<PersonDetail> selected = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (selected != null && selected.size() > 0) {
                selectedPersons.clear();
                selectedPersons.addAll(selected);
                ObjectHolder2.getInstance().clear();
            }
            updateBottomButton();

        }
        // fromJsBridge and selectedPersonIds are set here, before initPresenter reads them.
        filterOids = getIntent().getStringArrayListExtra("intent_from_ignores_person_ids");
        selectedPersonIds = getIntent().getStringArrayListExtra("intent_from_selected_person_ids");
        fromJsBridge = getIntent().getBooleanExtra("intent_from_js_bridge", false);
    }

    /**
     * Starts the group load filtered by appIds; for a JS bridge launch, it also asks for the
     * details of the preselected ids, which arrive in showPersons.
     */
    private void initPresenter() {
        presenter = new RoleGroupPresenter(this);
        presenter.setView(this);
        presenter.loadRoleTagGroups(appIds);
        if (fromJsBridge) {
            presenter.loadPersonDetails(selectedPersonIds);
        }
    }

    /**
     * Must run before readIntentExtras, which sets a divider on bottomListView.
     */
    private void initViews() {
        mListView = (ListView) findViewById(R.id.mListView);
        bottomListView = (HorizontalListView) findViewById(R.id.listview_department_bottom);
        bottomButton = (TextView) findViewById(R.id.tv_department_bottom_btn_new);
        emptyRoleLayout = (RelativeLayout) findViewById(R.id.layout_empty_role);
        searchHeaderLayout = (LinearLayout) findViewById(R.id.search_common_header);
        emptyRoleLayout.setVisibility(View.GONE);
        // Confirms with the person list in person mode, or returns the chosen roles otherwise.
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromPersonContact) {
                    finishWithResult(true);
                } else {
                    finishWithSelection();
                }
            }
        });
    }

    private void setListeners() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count list headers, so subtracting them indexes tagList; a tap on a
                // header gives a negative index and is ignored.
                i = i - mListView.getHeaderViewsCount();
                if (i < 0) {
                    return;
                }
                TagItem item = tagList.get(i);
                if (item != null) {
                    // In person mode, a group opens the person picker for that app and group;
                    // otherwise it opens the group's role list for selection.
                    if (fromPersonContact) {
                        // 选人模式
                        startRolePersonContacts(item.getAppId(), item.getGroupId(), RoleGroupsMainActivity.this);

                    } else {
                        // 普通模式
                        startGroupInfo(item);

                    }
                }
            }
        });

        bottomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In person mode, tapping a picked person removes it from the strip and updates
                // the count on the button.
                if (fromPersonContact) {
                    if (selectedPersons != null && selectedPersons.size() > 0) {
                        PersonDetail person = selectedPersons.get(position);
                        if (person != null) {
                            selectedPersons.remove(position);
                            personAdapter.notifyDataSetChanged();
                            updateBottomButton();
                        }
                    }
                } else {
                    if (presenter != null) {
                        position = position - mListView.getHeaderViewsCount();
                        if (position < 0) {
                            return;
                        }
                        RoleInfo role = selectedRoles.get(position);
                        // In multi-select the role is already in selectedRoles, so toggling
                        // removes it; in single select it clears the list and adds the same role
                        // back.
                        toggleRoleSelect(role);
                    }
                }
            }

        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Switches between the group list and the search list on every edit; emptying the
                // box also hides the no-data label.
                String keyword = searchEdit.getText().toString();
                if (keyword != null && keyword.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);

                    mListView.setVisibility(View.VISIBLE);

                    searchListView.setVisibility(View.GONE);
                    emptyDataView.setVisibility(View.GONE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The query is trimmed, so whitespace-only text shows the search list but sends no
                // search.
                String keyword = editable.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    presenter.searchRoleTags(keyword, appIds);
                }
            }
        });
        searchAdapter.setOnRoleSelectListener(new RoleSearchAdapter.OnRoleSelectListener() {
            @Override
            public void onRoleSelect(RoleInfo role) {
                // Mirrors the group-list split: tag detail for person mode, selection toggle for
                // role mode.
                if (role != null) {
                    if (fromPersonContact) {
                        showTagDetail(role);
                    } else {
                        toggleRoleSelect(role);
                    }
                }
            }
        });
        searchClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher, which restores the group list and hides
                // the clear button.
                searchEdit.setText("");

            }
        });

    }

    /**
     * Defaults apply when an extra is absent: single-person flags off, multiple choice and
     * select-all on, limits at -1.
     */
    private void readIntentExtras() {

        if (getIntent() != null) {
            fromPersonContact = getIntent().getBooleanExtra("intent_from_personcontact_selected", false);
            isShowMe = getIntent().getBooleanExtra("intent_is_showme", false);
            isMultipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
            isShowSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);
            isShowBottomBtnWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);
            bottomBtnTextCustom = getIntent().getStringExtra("intent_personcontact_bottom_text");
            maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);
            minSelect = getIntent().getIntExtra("intent_from_mini_selected", -1);
            forwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);
            if (TextUtils.isEmpty(bottomBtnTextCustom)) {
                bottomBtnTextCustom = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
            }
            // Adds 12 dp between the avatars in the person strip, converted to pixels for this
            // screen.
            if (fromPersonContact) {
                //角色统计界面选人精选头像之间加间距
                bottomListView.setDividerWidth(ImageCaptureUtil.dip2px(RoleGroupsMainActivity.this, 12.0F));
            }
        }
    }

    /**
     * Uses request code 1 and passes the current selection as the white list; the reply is handled
     * by case 1 of onActivityResult.
     */
    private void startGroupInfo(TagItem item) {
        Intent intent = new Intent();
        intent.putExtra("intent_white_list", (Serializable) selectedRoles);
        intent.putExtra("intent_appid", item.getAppId());
        intent.putExtra("intent_groupid", item.getGroupId());
        intent.putExtra("intent_ismulti", isMultiSelect);
        intent.putExtra("intent_black_list", (Serializable) blackRoleList);
        intent.setClass(this, RoleGroupInfoActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The search button is hidden because searching is driven by text changes in the watcher.
     */
    private void initSearchViews() {
        searchListView = (ListView) findViewById(R.id.mListView_Search);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        searchEdit.setHint(R.string.contact_role_search_hint);
        searchClearButton = (ImageView) findViewById(R.id.search_header_clear);
        emptyDataView = (TextView) findViewById(R.id.tv_empty_data);
    }

    /**
     * The back key and the title-bar back also call this, so leaving role mode always returns the
     * current selection with RESULT_OK.
     */
    private void finishWithSelection() {
        Intent intent = new Intent();
        intent.putExtra("intent_selected_back", (Serializable) selectedRoles);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initPersonPanel() {
        // The panel replaces the old bottom layout only for person mode with the new style;
        // otherwise the old layout stays.
        if (!fromPersonContact || !TeamPrefs.isNewContactSelectedStyle()) {
            return;
        }

        findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);

        View view = selectedPersonPanel.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onConfirmClick() {
                if (fromPersonContact) {
                    // When a minimum is set and too few people are picked, the checker warns and
                    // the confirm stops here.
                    if (minSelect > 0) {
                        if (SelectLimitChecker.getInstance().warnMinSelected(RoleGroupsMainActivity.this, minSelect, selectedPersons)) {
                            return;
                        }
                    }
                    finishWithResult(true);
                } else {
                    finishWithSelection();
                }
            }

            @Override
            public void onSelectedCountClick() {
                selectedPersonPanel.openSelectedPage(RoleGroupsMainActivity.this);
            }
        });

        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
    }

    /**
     * 滚到到最底部 - role
     */
    private void scrollToLastRole() {
        // The 100 ms delay posts the scroll after the current pass, so the strip has taken the
        // notified count before it selects the last index.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (roleListAdapter != null && roleListAdapter.getCount() > 0) {
                    bottomListView.setSelection(roleListAdapter.getCount() - 1);
                }

            }
        }, 100L);
    }

    /**
     * 从精选入口进入后，跳转显示的标签详情界面
     */
    private void showTagDetail(RoleInfo role) {
        // Opens the people of one role tag with request code 291, the same code as
        // startRolePersonContacts, so both return through the same branch. The current people go
        // out through ObjectHolder2, and the caller's own "forward_intent" extra is passed on
        // unchanged.
        Intent intent = new Intent();
        // Set the selected persons
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.setClass(RoleGroupsMainActivity.this, ExtfriendTagsDetailActivity.class);
        intent.putExtra("forward_intent", (Intent) getIntent().getParcelableExtra("forward_intent"));
        intent.putExtra("forward_multi_mode", getIntent().getBooleanExtra("forward_multi_mode", false));

        intent.putExtra("intent_companyRole_tags_title", role.getRolename());
        intent.putExtra("intent_companyRole_tags_id", role.getId());
        // 公司角色标签人员数据 从这里进入
        intent.putExtra("intent_is_from_companyRole_tags", true);

        intent.putExtra("intent_is_select_model", true);
        intent.putExtra("intent_is_showme", isShowMe);
        intent.putExtra("intent_is_multi", isMultiSelect);
        intent.putExtra("intent_is_show_selectAll", isShowSelectAll);
        intent.putExtra("is_show_bottom_btn_selected_empty", isShowBottomBtnWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomBtnTextCustom);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        startActivityForResult(intent, 291);
    }

    /**
     * Multi-select toggles by list membership, so it relies on RoleInfo equality; single select
     * replaces the list, e.g. [A] plus a tap on B gives [B] and "label(1)". Both adapters are
     * notified because they share selectedRoles.
     */
    private void toggleRoleSelect(RoleInfo role) {
        if (selectedRoles == null) {
            selectedRoles = new ArrayList<>();
        }
        if (isMultiSelect) {
            // Multi-select
            if (selectedRoles.contains(role)) {
                selectedRoles.remove(role);
            } else {
                selectedRoles.add(role);
            }
        } else {
            // Single select
            selectedRoles.clear();
            selectedRoles.add(role);
        }
        roleListAdapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();

        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }
        // 滚动到底部
        scrollToLastRole();
    }

    /**
     * A null list keeps the current selection, but the button state is still recomputed from it.
     */
    private void updateSelectedRoles(List<RoleInfo> roles) {
        if (roles != null) {
            selectedRoles.clear();
            selectedRoles.addAll(roles);
        }

        roleListAdapter.notifyDataSetChanged();
        if (selectedRoles != null && !selectedRoles.isEmpty()) {
            bottomButton.setEnabled(true);
            bottomButton.setText(bottomBtnText + "(" + selectedRoles.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setText(bottomBtnText);
        }
    }

    /**
     * Hands back selectedPersons through ObjectHolder2; isConfirm is true from the confirm buttons
     * and false from the back paths, and the caller reads it as "intent_is_confirm_to_end".
     */
    private void finishWithResult(boolean isConfirm) {
        Intent data = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        data.putExtra("intent_is_confirm_to_end", isConfirm);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_role_main_title);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromPersonContact) {
                    //选人流程中点击左上角返回按钮
                    finishWithResult(false);
                } else {
                    finishWithSelection();
                }
            }
        });
    }

    /**
     * The activity argument is the one that starts the picker and receives its result. The forward
     * intent is built fresh and carries only the ShareMsg and ShareMergeMsgs extras that are
     * present.
     */
    public void startRolePersonContacts(String appId, String groupId, Activity activity) {
        Intent intent = new Intent();
        // Set the selected persons
        ObjectHolder2.getInstance().setObject(selectedPersons);

        intent.setClass(RoleGroupsMainActivity.this, PersonContactRolesActivity.class);
        intent.putExtra("intent_is_showme", isShowMe);
        intent.putExtra("is_multiple_choice", isMultipleChoice);
        intent.putExtra("intent_is_show_selectAll", isShowSelectAll);
        intent.putExtra("intent_appid", appId);
        intent.putExtra("intent_groupid", groupId);
        intent.putExtra("intent_from_mini_selected", minSelect);

        Intent forwardIntent = new Intent();
        SendMessageItem shareMsg = (SendMessageItem) getIntent().getSerializableExtra("ShareMsg");
        List<SendMessageItem> shareMergeMsg = (List<SendMessageItem>) getIntent().getSerializableExtra("ShareMergeMsgs");
        if (shareMsg != null) {
            forwardIntent.putExtra("ShareMsg", shareMsg);
        }
        if (shareMergeMsg != null) {
            forwardIntent.putExtra("ShareMergeMsgs", (Serializable) shareMergeMsg);
        }
        intent.putExtra("forward_intent", forwardIntent);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("forward_multi_mode", forwardMultiMode);

        intent.putExtra("is_show_bottom_btn_selected_empty", isShowBottomBtnWhenEmpty);
        // BottomButton text
        intent.putExtra("intent_personcontact_bottom_text", bottomBtnTextCustom);

        activity.startActivityForResult(intent, 291);
    }

    @Override
    public void showRoleTagGroups(List<TagItem> container, List<RoleTagItem> tagDetail) {
        if (container != null) {
            tagList.clear();
            tagList.addAll(container);
        }
        if (tagDetail != null) {
            tagDetailList.clear();
            tagDetailList.addAll(tagDetail);

        }
        tagAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSearchResults(List<RoleInfo> roles, List<RoleSearchItem> roleItems) {
        searchRoles.clear();
        if (roles != null) {
            searchRoles.addAll(roles);
        }
        searchRoleItems.clear();
        if (roleItems != null) {
            searchRoleItems.addAll(roleItems);
        }
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void showPersons(List<PersonDetail> persons) {
        if (fromJsBridge) {
            if (persons != null && !persons.isEmpty()) {
                selectedPersons.clear();
                selectedPersons.addAll(persons);
                updateBottomButton();
            }
        }
    }

    /**
     * Sets the person-mode button, e.g. three people give an enabled "label(3)" and none gives a
     * disabled bare label.
     */
    private void updateBottomButton() {
        if (selectedPersons != null && selectedPersons.size() > 0) {
            bottomButton.setEnabled(true);
            bottomButton.setClickable(true);
            bottomButton.setText(bottomBtnTextCustom + "(" + selectedPersons.size() + ")");
        } else {
            bottomButton.setEnabled(false);
            bottomButton.setClickable(false);
            bottomButton.setText(bottomBtnTextCustom);
        }
        // 下面设置是 有时候需要显示指定信息，如果("请选择(0)")
        if (isShowBottomBtnWhenEmpty) {
            bottomButton.setEnabled(true);
        }
        // The new-style panel is kept in step with the same list, flag and label.
        if (TeamPrefs.isNewContactSelectedStyle() && fromPersonContact) {
            selectedPersonPanel.updateState(selectedPersons, isShowBottomBtnWhenEmpty, bottomBtnTextCustom);
        }
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        emptyDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

    }

    @Override
    public void showEmptyGroups(boolean isEmpty) {
        emptyRoleLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            LoadingDialogHelper.getInstance().showLoadingMessage(this, "");
        } else {
            LoadingDialogHelper.getInstance().dismissLoading();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 291: {
                // 选人页面返回结果
                if (data != null && Activity.RESULT_OK == resultCode) {
                    if (data.getBooleanExtra("intent_is_confirm_to_end", false)) {
                        Intent result = new Intent();
                        result.putExtra("intent_is_confirm_to_end", true);
                        if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
                            result.putExtra("forward_multi_send", true);
                        }
                        setResult(RESULT_OK, result);
                        finish();
                    } else {
                        // The holder can hold the selectedPersons list itself, since it was set
                        // before launch, so the data is copied out before selectedPersons is
                        // cleared; clearing first would empty the source.
                        List<PersonDetail> selected = new ArrayList<>();
                        List<PersonDetail> detailList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                        if (detailList != null) {
                            selected.addAll(detailList);
                        }
                        ObjectHolder2.getInstance().setObject(null);
                        selectedPersons.clear();
                        selectedPersons.addAll(selected);
                        personAdapter.notifyDataSetChanged();
                        updateBottomButton();
                    }
                }
            }
            break;
            case 1: {
                if (data != null && Activity.RESULT_OK == resultCode) {
                    List<RoleInfo> roleInfos = (List<RoleInfo>) data.getSerializableExtra("intent_selected_back");
                    // A confirm in the group screen returns its roles at once; otherwise they only
                    // replace the current selection here.
                    if (data.getBooleanExtra("intent_confirm_end", false)) {

                        if (roleInfos != null) {
                            selectedRoles.clear();
                            selectedRoles.addAll(roleInfos);
                        }
                        finishWithSelection();
                    } else {
                        updateSelectedRoles(roleInfos);
                    }
                }
            }
            break;
        }

    }

    @Override
    public void onBackPressed() {
        if (fromPersonContact) {
            finishWithResult(false);
        } else {
            finishWithSelection();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_role_group_main);
        initActionBar(this);
        initViews();
        readIntentExtras();
        initSearchViews();
        initPersonPanel();
        initData();
        setListeners();
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // Clears the static filter list so it does not outlive this screen.
        filterOids = null;
        super.onDestroy();
    }
}
