/*
 * Lets the user pick people from linked spaces. It shows spaces supplied by a presenter, filters
 * them as the user types, and opens either a partners page or a common person list for the tapped
 * space. The current picks live in selectedPersons. They pass to and from child screens through
 * the ObjectHolder2 singleton: each side sets it before starting or finishing, and the other reads
 * it on return. Child results use request code 291. A confirm result finishes this screen as
 * confirmed; any other result replaces the local picks with the shared list and refreshes the
 * confirm button and bottom bar.
 */
package com.galvonex.contact.cooperativespace.activitys;

import android.content.Intent;
import android.os.Bundle;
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
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.commperson.CommonPersonListActivity;
import com.galvonex.contact.commperson.persondatas.PersonInitData;
import com.galvonex.contact.cooperativespace.adapter.LinkSpaceAdapter;
import com.galvonex.contact.cooperativespace.presenters.LinkSpaceListContract;
import com.galvonex.contact.cooperativespace.presenters.LinkSpaceListPresenter;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.contact.personselected.bottom.PersonSelectBottomBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the contract's ListView2 so the presenter can push space lists back through
 * showSpaces.
 */
public class LinkSpaceListActivity extends SwipeBackActivity implements LinkSpaceListContract.ListView2 {

    private LinearLayout searchHeader;
    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;
    private TextView emptyView;
    private HorizontalListView selectedPersonList;
    private TextView confirmButton;
    private ListView contactListView;

    /**
     * Backs spaceAdapter, so showSpaces refills this same list in place instead of replacing it.
     */
    private List<SpaceInfo> spaceInfos;
    private LinkSpaceAdapter spaceAdapter;

    /**
     * Shared by reference with SelectedPersonAdapter and the bottom bar, so it is always cleared
     * and refilled rather than reassigned.
     */
    private List<PersonDetail> selectedPersons;
    private SelectedPersonAdapter selectedPersonAdapter;

    LinkSpaceListContract.ListPresenter presenter;

    /**
     * These defaults hold when the launching intent is null or lacks the matching extra; most are
     * forwarded unchanged to child screens.
     */
    private boolean showMe = false;
    private boolean multipleChoice = true;
    private boolean showSelectAll = true;
    private boolean showBottomWhenEmpty = false;
    private boolean forwardMultiMode = false;
    private String groupId;
    private String bottomText;
    private int maxSelect = -1;

    /**
     * Created for every instance, but its view is only attached when the new selection style is
     * on; updateState is still called either way.
     */
    PersonSelectBottomBar personSelectBar = new PersonSelectBottomBar();

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.contact_linkspace_choose);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title-bar back is treated as cancel, yet finishWithResult still publishes the
                // current picks for the caller.
                finishWithResult(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: extras must be read before initAdapters, whose refreshConfirmButton uses
        // bottomText. Views must be found before adapters attach to them. The presenter comes last
        // so any list it delivers finds spaceInfos and the adapter ready.
        setContentView(R.layout.act_linkspace_list);
        initActionBar(this);
        readIntentExtras();
        findViews();
        initAdapters();
        setListeners();

        initPresenter();
    }

    private void initPresenter() {
        presenter = new LinkSpaceListPresenter(this);
        presenter.setView(this);
        presenter.loadSpaces();
    }

    private void findViews() {
        searchHeader = (LinearLayout) findViewById(R.id.search_common_header);

        searchEdit = (EditText) findViewById(R.id.txtSearchedit);
        clearButton = (ImageView) findViewById(R.id.search_header_clear);
        searchButton = (TextView) findViewById(R.id.searchBtn);
        // No separate search button is needed because a search runs on every text change.
        searchButton.setVisibility(View.GONE);
        emptyView = (TextView) findViewById(R.id.tv_empty_data);

        selectedPersonList = (HorizontalListView) findViewById(R.id.hlv_selected_person);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);

        contactListView = (ListView) findViewById(R.id.contact_linkspace_lv);

        // Runs here because it needs the inflated layout and must finish before listeners or the
        // first refresh touch the bar.
        initBottomBar();
    }

    private void setListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds at least one character.
                String content = searchEdit.getText().toString();
                if (content != null && content.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so typing only spaces searches with an empty string.
                String searchContent = s.toString().trim();
                presenter.search(searchContent);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(true);
            }
        });

        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position into a data index, e.g. with one header view a tap at
                // position 1 reads spaceInfos index 0, and a tap on the header gives -1 and is
                // ignored.
                position -= contactListView.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }
                if (spaceInfos == null || spaceInfos.isEmpty()) {
                    return;
                }
                SpaceInfo spaceInfo = spaceInfos.get(position);
                // A user type of "1" opens the partners page; any other value, including null,
                // opens the common person list.
                if ("1".equals(spaceInfo.getUserType())) {
                    openPartnersPage(spaceInfo);
                } else {
                    openCommonPersonList(spaceInfo);
                }
            }
        });

        selectedPersonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                if (selectedPersons == null) {
                    return;
                }
                if (selectedPersons.size() <= 0) {
                    return;
                }
                // The tapped chip's position is used directly as the index into selectedPersons,
                // which the chip adapter displays in the same order.
                PersonDetail personDetail = selectedPersons.get(position);
                if (personDetail == null) {
                    return;
                }

                // Removing a chip deselects that person, then the chip list and the confirm text
                // and count are refreshed.
                selectedPersons.remove(position);
                selectedPersonAdapter.notifyDataSetChanged();
                refreshConfirmButton();
            }
        });
    }

    private void initAdapters() {
        spaceInfos = new ArrayList<>();
        spaceAdapter = new LinkSpaceAdapter(this, spaceInfos);
        contactListView.setAdapter(spaceAdapter);

        selectedPersons = new ArrayList<>();
        selectedPersonAdapter = new SelectedPersonAdapter(LinkSpaceListActivity.this, selectedPersons);
        selectedPersonList.setAdapter(selectedPersonAdapter);

        // The launching screen may leave a preselected list in the holder. It is copied in and the
        // holder cleared so a later read does not pick it up again; an empty or missing list
        // leaves the holder untouched.
        List<PersonDetail> personDetailList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        if (null != personDetailList && personDetailList.size() > 0) {
            selectedPersons.clear();
            selectedPersons.addAll(personDetailList);
            ObjectHolder2.getInstance().clear();
        }
        // Sets the initial button text and state even when nothing was preselected.
        refreshConfirmButton();
    }

    private void readIntentExtras() {
        if (getIntent() == null) {
            return;
        }
        showMe = getIntent().getBooleanExtra("intent_is_showme", false);
        multipleChoice = getIntent().getBooleanExtra("is_multiple_choice", true);
        showSelectAll = getIntent().getBooleanExtra("intent_is_show_selectAll", true);

        showBottomWhenEmpty = getIntent().getBooleanExtra("is_show_bottom_btn_selected_empty", false);

        bottomText = getIntent().getStringExtra("intent_personcontact_bottom_text");

        maxSelect = getIntent().getIntExtra("intent_maxselect_person_count", -1);

        forwardMultiMode = getIntent().getBooleanExtra("forward_multi_mode", false);

        groupId = getIntent().getStringExtra("intent_extra_groupid");


        // 底部按钮文字
        if (TextUtils.isEmpty(bottomText)) {
            // Falls back to the default button text when the caller gives none or an empty string.
            bottomText = ResourceUtils.getString2(R.string.personcontactselect_default_btnText);
        }
    }

    @Override
    public void showSpaces(List<SpaceInfo> data, boolean isSearching) {
        // While searching, a null or empty result shows the search-empty message. Otherwise only
        // null shows the tips, and an empty list clears the rows. On both early returns the
        // previous rows stay in the adapter.
        if (isSearching) {
            if (data == null || data.isEmpty()) {
                emptyView.setText(ResourceUtils.getString2(R.string.contact_role_search_empty));
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            if (data == null) {
                emptyView.setText(ResourceUtils.getString2(R.string.contact_dept_group_search_empty_tips));
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
        }
        spaceInfos.clear();
        spaceInfos.addAll(data);
        spaceAdapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);

    }

    private void openPartnersPage(SpaceInfo spaceInfo) {
        Intent intent = new Intent();
        // The current picks are published before the child starts so it can show them as already
        // chosen.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.setClass(this, LinkSpacePartnersActivity.class);
        intent.putExtra("intent_spaceinfo", spaceInfo);
        intent.putExtra("intent_is_showme", showMe);
        intent.putExtra("is_multiple_choice", multipleChoice);
        intent.putExtra("intent_is_show_selectAll", showSelectAll);
        // Share data is wrapped in a nested intent, and only the items present on this screen's
        // intent are copied.
        Intent intentForward = new Intent();
        SendMessageItem msgItem = (SendMessageItem) (this.getIntent().getSerializableExtra("ShareMsg"));
        List<SendMessageItem> msgMergeItems = (List<SendMessageItem>) this.getIntent().getSerializableExtra("ShareMergeMsgs");
        if (msgItem != null) {
            intentForward.putExtra("ShareMsg", msgItem);
        }
        if (msgMergeItems != null) {
            intentForward.putExtra("ShareMergeMsgs", (Serializable) msgMergeItems);
        }
        intent.putExtra("forward_intent", intentForward); // 用于处理转发的intent 几种两个intent都处理
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("forward_multi_mode", forwardMultiMode);
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_extra_groupid", groupId);
        // Request code 291 is the one onActivityResult checks.
        startActivityForResult(intent, 291);

    }

    /**
     * With bottomText "OK" and 3 picks the button reads "OK(3)"; with none it reads "OK" and is
     * disabled, unless showBottomWhenEmpty re-enables it below.
     */
    private void refreshConfirmButton() {
        if (null != selectedPersons && selectedPersons.size() > 0) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
            confirmButton.setText(bottomText + "(" + selectedPersons.size() + ")");
        } else {
            confirmButton.setEnabled(false);
            confirmButton.setClickable(false);
            confirmButton.setText(bottomText);
        }
        if (showBottomWhenEmpty) {
            confirmButton.setEnabled(true);
            confirmButton.setClickable(true);
        }
        // Keeps the new-style bottom bar in step with the same list and text.
        personSelectBar.updateState(selectedPersons, showBottomWhenEmpty, bottomText);
        selectedPersonAdapter.notifyDataSetChanged();
    }

    private void initBottomBar() {
        // With the new style on, the old bottom layout is hidden and the bar's view is added to
        // the detail bottom container.
        if (!TeamPrefs.isNewContactSelectedStyle()) {
            return;
        }
        findViewById(R.id.person_select_bottom_layout).setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).setVisibility(View.VISIBLE);
        View view = personSelectBar.createBottomView(new PersonSelectBottomBar.BottomBarListener() {
            @Override
            public void onConfirmClick() {
                finishWithResult(true);
            }

            @Override
            public void onSelectedCountClick() {
                personSelectBar.openSelectedPage(LinkSpaceListActivity.this);
            }
        });
        ((RelativeLayout) findViewById(R.id.layout_detail_bottom)).addView(view);
    }

    private void openCommonPersonList(SpaceInfo spaceInfo) {
        if (spaceInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, CommonPersonListActivity.class);
        // List type 1 in select mode; note the multi-choice key here is "intent_is_multi", not the
        // key the partners page receives.
        intent.putExtra("intent_commonperson_list_type", 1);
        intent.putExtra("intent_is_select_model", true);
        intent.putExtra("intent_is_showme", showMe);
        intent.putExtra("intent_is_multi", multipleChoice);
        intent.putExtra("intent_is_show_selectAll", showSelectAll);
        intent.putExtra("is_show_bottom_btn_selected_empty", showBottomWhenEmpty);
        intent.putExtra("intent_personcontact_bottom_text", bottomText);
        intent.putExtra("intent_maxselect_person_count", maxSelect);
        intent.putExtra("intent_extra_groupid", groupId);

        ObjectHolder2.getInstance().setObject(selectedPersons);
        // The child receives a minimal parent holding only the space id, an empty eid and user
        // type "0", wrapped in PersonInitData.
        SpaceInfo parent = new SpaceInfo();
        parent.setId(spaceInfo.getId());
        parent.setEid("");
        parent.setUserType("0");
        PersonInitData initData = new PersonInitData();
        initData.setObject(parent);
        intent.putExtra("intent_from_data", initData);
        startActivityForResult(intent, 291);
    }

    private void finishWithResult(boolean confirm) {
        Intent intent = new Intent();
        // Confirm and cancel both return RESULT_OK; the caller tells them apart only by the
        // confirm flag and reads the picks from the holder.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", confirm);
        setResult(RESULT_OK, intent);
        super.finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Child results without data or with any other result code are ignored, so the local picks
        // stay as they were.
        if (requestCode == 291 && null != data && RESULT_OK == resultCode) {
            boolean isConfirm = data.getBooleanExtra("intent_is_confirm_to_end", false);
            if (isConfirm) {
                Intent intent = new Intent();
                intent.putExtra("intent_is_confirm_to_end", true);
                // Reads the flag from the launching intent directly; it matches forwardMultiMode,
                // which was read from the same extra.
                if (getIntent().getBooleanExtra("forward_multi_mode", false)) {
                    intent.putExtra("forward_multi_send", true);
                }
                setResult(RESULT_OK, intent);
                // Unlike finishWithResult, this path does not rewrite the holder, so whatever the
                // child left there reaches the caller.
                this.finish();
            } else {
                List<PersonDetail> personDetails = new ArrayList<>();
                // Copied into a new list before the holder is nulled, so a null holder simply
                // yields an empty selection.
                List<PersonDetail> details = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                if (null != details) {
                    personDetails.addAll(details);
                }
                ObjectHolder2.getInstance().setObject(null);
                selectedPersons.clear();
                selectedPersons.addAll(personDetails);
                refreshConfirmButton();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back behaves like the title-bar back, returning the picks unconfirmed.
        finishWithResult(false);
    }

}
