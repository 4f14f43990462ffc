/*
 * Activity that lists external contacts (rows with extstatus 1 from the provider's outside-person
 * table) and returns the one the user taps as a one-element serializable list in the result
 * intent. onCreate builds the list view, header, footer, adapter, search box and presenter in that
 * order, then starts loader 0. The loaded cursor goes to the adapter, after which the presenter is
 * asked to load member ids. Typing in the header's search box re-queries the provider through the
 * adapter's filter. Presenter callbacks such as updatePersons refill the shared persons list and
 * toggle the empty-state invite footer.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.MelvenixProvider;
import com.melvenix.android.dao.YZJCursorLoader;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.Presenter.ContactListPresenter;
import com.galvonex.contact.adapters.PersonChooseCursorAdapter;
import com.galvonex.contact.view.ContactView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 外部好友联系人选择界面
 */

public class CloudHubContactActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, ContactView {

    TextView searchButton;
    EditText searchEdit;//输入框
    ImageView searchClearButton;
    LinearLayout headerView;
    LinearLayout footerView;
    PersonChooseCursorAdapter adapter;
    TextView inviteButton;//邀请好友

    LinearLayout outsideFriendsLayout;

    private RelativeLayout bottomSelectLayout;

    IndexableListView listView;

    ContactListPresenter presenter;

    String[] selectionArgs;

    /**
     * Same list instance handed to the adapter constructor; updatePersons clears and refills it in
     * place rather than assigning a new list, so that instance is the one that changes.
     */
    List<PersonDetail> persons;


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.outside_friends);
        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Must run after initListView, since it sets the adapter on listView, and after initHeaderView
     * so the header is added before setAdapter.
     */
    private void initAdapter() {
        persons = new ArrayList<>();
        adapter = new PersonChooseCursorAdapter(this, persons, null,null);
        adapter.setShowSectionHeader(true);
        adapter.setShowCheck(true);
        listView.setAdapter(adapter);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // The same pattern fills all three placeholders, so typing "li" becomes "%li%" and
                // matches the text anywhere in name, defaultPhone or pinyin; an empty constraint
                // gives "%%", which matches any non-null value.
                selectionArgs = new String[]{"%" + constraint.toString() + "%", "%" + constraint.toString() + "%", "%" + constraint.toString() + "%"};
                Cursor cursor = null;
                // Uses the same base condition and sort order as onCreateLoader, so filtered
                // results keep the full list's ordering; if the query throws, the cursor stays
                // null and null is returned.
                try {
                    cursor = getContentResolver().query(MelvenixProvider.OUT_PERSON_URI
                            , null
                            , "extstatus is not null and extstatus = 1 and (name like ? or defaultPhone like ? or pinyin like ?)"
                            , selectionArgs,
                            "sortLetterSort ASC,pinyin ASC");
                } catch (Exception e) {

                }
                return cursor;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cloudhub_contact_main);
        // Order matters: the header supplies searchEdit and searchClearButton for initSearch, and
        // header and footer are attached before the adapter is set.
        initActionBar(this);
        initListView();
        initHeaderView();
        initFooterView();
        initAdapter();
        initSearch();
        initPresenter();
        getLoaderManager().initLoader(0, null, this);
    }

    private void initPresenter() {
        // The presenter calls back into this activity through the ContactView methods below.
        presenter = new ContactListPresenter(this, 1);
        presenter.setView(this);
    }

    private void initListView() {
        listView = (IndexableListView) findViewById(R.id.lv_cloudhub_all);
        bottomSelectLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
        // The multi-select bottom bar is hidden because a single tap returns immediately.
        bottomSelectLayout.setVisibility(View.GONE);
        findViewById(R.id.bottom_select_persons).setVisibility(View.GONE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setFastScrollEnabled(true);
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AndroidUtils.hideSoftInput(CloudHubContactActivity.this);
                // Returning false lets the list still scroll and receive clicks after the keyboard
                // is hidden.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if ((headerView != view)) {
                    // List positions include header rows, so with one header a tap at index 3 maps
                    // to adapter position 2; taps on the header itself give a negative position
                    // and are ignored.
                    int position = i - listView.getHeaderViewsCount();
                    if (position < 0) {
                        return;
                    }
                    PersonDetail person = (PersonDetail) adapter.getItem(position);
                    if (person == null) {
                        return;
                    }
                    // This local list shadows the persons field, so the adapter's shared list is
                    // left untouched.
                    List<PersonDetail> persons = new ArrayList<>();
                    persons.add(person);
                    finishWithResult(persons);
                }

            }
        });
    }

    private void initSearch() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = searchEdit.getText().toString();
                if (text != null && text.length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimming means "  li " filters on "li", and whitespace-only input filters on "".
                String filter = editable.toString().trim();
                if (adapter != null) {
                    adapter.getFilter().filter(filter);
                }
            }
        });
    }

    // 添加Header
    private void initHeaderView() {
        // The header's search button and outside-friends entry are hidden; only the search edit
        // and clear button stay in use.
        LayoutInflater layoutInflater = ((LayoutInflater) CloudHubContactActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        headerView = (LinearLayout) layoutInflater.inflate(R.layout.cloudhub_contact_headerview, null);
        outsideFriendsLayout = (LinearLayout) headerView.findViewById(R.id.ll_to_outside_friends);
        searchButton = (TextView) headerView.findViewById(R.id.searchBtn);
        searchButton.setVisibility(View.GONE);
        outsideFriendsLayout.setVisibility(View.GONE);
        searchEdit = (EditText) headerView.findViewById(R.id.txtSearchedit);
        searchClearButton = (ImageView) headerView.findViewById(R.id.search_header_clear);
        listView.addHeaderView(headerView);
        outsideFriendsLayout.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
    }

    private void initFooterView() {
        LayoutInflater layoutInflater = ((LayoutInflater) CloudHubContactActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // The footer holds the invite button and stays hidden until updatePersons reports an empty
        // result after clearing old data.
        footerView = (LinearLayout) layoutInflater.inflate(R.layout.fag_invite_local_contact_search_null, null);
        inviteButton = (TextView) footerView.findViewById(R.id.invite_local_contact_search_null_btn_invite);
        inviteButton.setText(getString(R.string.contact_extfriend_add_rightnow));//邀请好友
        inviteButton.setOnClickListener(this);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
    }

    private void finishWithResult(List<PersonDetail> persons) {
        // A null list leaves the activity open with no result set.
        if (persons == null) {
            return;
        }
        Intent intent = new Intent();
        // The list is stored under this key for the caller to read back; the result always holds
        // exactly one person from the tap handler.
        intent.putExtra("goto_extrafriend_contact_result", (Serializable) persons);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Ignores the loader id and bundle; this is the unfiltered query, matching the filter's
        // condition without the search terms.
        Loader<Cursor> loader = new YZJCursorLoader(this
                , MelvenixProvider.OUT_PERSON_URI
                , null
                , "extstatus is not null and extstatus = 1"
                , null
                , "sortLetterSort ASC,pinyin ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The callbacks are implemented raw, so the result object is cast to Cursor here.
        onCursorLoaded(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.changeCursor(null);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        // Every finished load swaps in the new cursor first, then asks the presenter for member
        // ids, so presenter callbacks arrive after the list already has data.
        adapter.changeCursor(data);
        if (presenter != null) {
            presenter.loadMemberIds();
        }
    }

    @Override
    public void onPersonsLoaded(List<PersonDetail> personsDetails) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading){

    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // Empty search text is ignored; otherwise the adapter's section letters are rebuilt from
        // it and pushed to the fast-scroll indexer, when one exists, before redrawing.
        if (!TextUtils.isEmpty(searchText)) {
            adapter.setSectionLetters(searchText);
            if (listView.getmScroller() != null) {
                listView.getmScroller().setSections((String[]) adapter.getSections());
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadComplete() {
        // Checking isShowing first makes a second completion call harmless.
        if (LoadingDialogHelper.getInstance().isShowing()) {
            LoadingDialogHelper.getInstance().dismiss();
        }
    }

    @Override
    public void showAddFriendHint() {
        // Shows the shared loading dialog with the add-now text; onLoadComplete dismisses it.
        LoadingDialogHelper.getInstance().show(CloudHubContactActivity.this
                , getString(R.string.contact_extfriend_add_rightnow));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_local_contact_search_null_btn_invite:
                // The presenter receives the EditText itself, so it can read the current search
                // text.
                presenter.onInviteClick(searchEdit);
                break;
            case R.id.search_header_clear:
                // Setting empty text fires the watcher, which hides the clear button and refilters
                // with an empty string.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void updatePersons(List<PersonDetail> persons, boolean afterClearOldData) {
        // A non-empty list hides the footer and replaces the contents. A null or empty list clears
        // the contents and shows the invite footer only when afterClearOldData is true; otherwise
        // the old contents stay. The adapter is refreshed in every case.
        if (persons != null && persons.size() > 0) {
            footerView.setVisibility(View.GONE);
            if (this.persons != null) {
                this.persons.clear();
                this.persons.addAll(persons);
            }
        } else if (afterClearOldData) {
            footerView.setVisibility(View.VISIBLE);
            if (this.persons != null) {
                this.persons.clear();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
