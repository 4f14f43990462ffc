/*
 * Shows the phone's contacts in an indexed list with a search box in the list header, and returns
 * the chosen contacts to the caller as a serializable list under "select_mobile_contact_result".
 * onCreate reads the request extras, builds views, header, footer and adapters, wires listeners,
 * and creates the presenter last, since its callbacks (showPhonePeople, setLoadMoreEnabled) use
 * the views and adapters built earlier. The presenter fills the contacts list, which is only ever
 * changed in place. Picks go into selectedList, shown in a horizontal bar, and are mirrored into
 * selectedContacts for the adapter's by-number check marks. Single-select returns on the first
 * tap; multi-select returns through the confirm button.
 */
package com.galvonex.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.PhonePeople;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.ui.widget.HorizontalListView;
import com.galvonex.contact.Presenter.LocalMobileContactPresenter;
import com.galvonex.contact.adapters.PhoneContactAdapter;
import com.galvonex.contact.callback.PhoneContactCallback;
import com.galvonex.ui.adapter.SelectedPersonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 本地手机联系人列表
 */
@Deprecated
public class LocalMobileContactActivty extends SwipeBackActivity implements View.OnClickListener,
		PhoneContactCallback {
	IndexableListView contactListView;
	LinearLayout headerView;
	LinearLayout outsideFriendsLayout;
	TextView searchBtn;
	EditText searchEdit; // 搜索
	ImageView searchClearButton;
	LinearLayout footerView; // 底部提示布局
	TextView inviteButton; // 提示中的按钮

	/**
	 * Same list object passed to contactAdapter; showPhonePeople replaces its contents rather than
	 * the reference, and item clicks index into it.
	 */
	List<PhonePeople> contacts;
	PhoneContactAdapter contactAdapter;
	LocalMobileContactPresenter presenter;

	View permissionView;
	/**
	 * Mirror of selectedList that feeds the adapter's by-number selection; readIntent creates it
	 * and seeds it from the caller's JSON.
	 */
	private List<PhonePeople> selectedContacts;
	/**
	 * Set just before code empties the search box, so the watcher's next afterTextChanged returns
	 * without filtering; the watcher clears it again.
	 */
	private boolean skipNextTextChange = false;
	private TextView confirmButton;
	// 已选人员
	private List<PhonePeople> selectedList;
	private RelativeLayout bottomLayout;
	private SelectedPersonAdapter selectedAdapter;
	private HorizontalListView selectedListView;
	// 多选
	private int maxCount;
	/**
	 * Both bounds default to -1 when the extras are absent, which turns off the minimum check (a
	 * size is never below -1) and the maximum check (guarded by maxCount >= 0).
	 */
	private int minCount;
	private String selectedJson;
	private ImageView selectAllImage;
	private LinearLayout selectAllLayout;
	private boolean multiSelectMode = false;
	private boolean selectAllChecked = false;
	/**
	 * Lets onBackPressed clear an active search instead of leaving the screen.
	 */
	private boolean searchActive = false;
	private TextView localText;
	private boolean onlyMobileNumber = false;
	
	/**
	 * Needs readIntent and initViews first. In multi-select mode the caller's preselected contacts
	 * show both as check marks in the list and as entries in the bottom bar; in single-select mode
	 * the bar is hidden and no selection is marked.
	 */
	private void initAdapters() {
		contacts = new ArrayList<>();
		selectedList = new ArrayList<>();
		selectedAdapter = new SelectedPersonAdapter(this, selectedList);
		selectedListView.setAdapter(selectedAdapter);
		contactAdapter = new PhoneContactAdapter(this, contacts);
		contactAdapter.setShowInviteButton(false);
		if (multiSelectMode) {
			bottomLayout.setVisibility(View.VISIBLE);
			contactAdapter.setSelectable(true);
			contactAdapter.setSelectedByIdList(null);
			if (selectedContacts != null) {
				contactAdapter.setSelectedByNumberList(selectedContacts);
				selectedList.addAll(selectedContacts);
			}
		} else {
			bottomLayout.setVisibility(View.GONE);
			contactAdapter.setSelectedByNumberList(null);
			contactAdapter.setSelectedByIdList(null);
			contactAdapter.setSelectable(false);
		}
		selectedAdapter.notifyDataSetChanged();
		// Called after initHeaderView and initFooterView added their views, since older Android
		// list views reject addHeaderView after setAdapter.
		contactListView.setAdapter(contactAdapter);
	}

	private void initPresenter() {
		presenter = new LocalMobileContactPresenter(this);
		presenter.setListener(this);
		// The only-mobile-number extra is passed through setMultiChoice; onCreate then starts the
		// presenter, which reports results through showPhonePeople.
		presenter.setMultiChoice(onlyMobileNumber);
		presenter.onCreate();
	}

	private void initViews() {
		contactListView = (IndexableListView) findViewById(R.id.lv_cloudhub_all);
		permissionView = findViewById(R.id.invite_local_contact_permission);
		bottomLayout = (RelativeLayout) findViewById(R.id.person_select_bottom_layout);
		selectedListView = (HorizontalListView) findViewById(R.id.hlv_selected_person);
		confirmButton = (TextView) findViewById(R.id.confirm_btn);
		contactListView.setDivider(null);
		contactListView.setDividerHeight(0);
		contactListView.setFastScrollEnabled(true);
	}

	private void initListeners() {
		contactListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityUtils.hideKeyboard(LocalMobileContactActivty.this);
				// Returning false leaves the touch to the list, so it still scrolls and takes
				// clicks after the keyboard is hidden.
				return false;
			}
		});
		contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (view == headerView) {
					return;
				}
				// List positions count header rows; with one header, tapping position 3 reads
				// contacts index 2.
				position = position - contactListView.getHeaderViewsCount();
				if (position < 0) {
					return;
				}
				PhonePeople contact = contacts.get(position);
				if (contact == null) {
					return;
				}
				if (multiSelectMode) {
					// Arms the skip flag so emptying the search box here does not run a filter.
					skipNextTextChange = true;
					searchEdit.setText("");
					toggleContact(contact);
				} else {
					// Single-select answers at once with a one-element list and closes the screen.
					List<PhonePeople> result = new ArrayList<>();
					result.add(contact);
					Intent intent = new Intent();
					intent.putExtra("select_mobile_contact_result",
							(Serializable) result);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With minCount 2 and one contact picked, the toast shows and nothing is returned.
				if (selectedList.size() < minCount) {

					ToastUtils2.showToast(LocalMobileContactActivty.this,
							String.format(
									getString(R.string.toast_75),
									minCount));
					return;
				}
				// With maxCount 3 and four contacts picked, the limit toast shows instead.
				if (maxCount >= 0 && selectedList.size() > maxCount) {
					ToastUtils2.showToast(
							LocalMobileContactActivty.this,
							getString(R.string.contact_choose_members_limit,
									maxCount));
					return;
				}
				if (multiSelectMode && selectedList != null) {
					List<PhonePeople> result = new ArrayList<>();
					result.addAll(selectedList);
					Intent intent = new Intent();
					intent.putExtra("select_mobile_contact_result",
							(Serializable) result);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every entry in the bar is in selectedList, so toggleContact removes the tapped
				// person and updates the list's check marks.
				if (selectedList != null && selectedList.size() > 0
						&& position >= 0) {
					PhonePeople people = selectedList.get(position);
					toggleContact(people);
				}
			}

		});
	}

	private void addSearchWatcher() {
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = searchEdit.getText().toString();

				if (content != null && content.length() > 0) {
					searchClearButton.setVisibility(View.VISIBLE);
				} else {
					searchClearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (skipNextTextChange) {
					skipNextTextChange = false;
					return;
				}

				// Trimmed, so text of only spaces counts as no search and passes an empty filter
				// to the presenter.
				String filterStr = s.toString().trim();
				// Search counts as active only while the filter text is non-empty.
				if (filterStr.length() == 0) {
					searchActive = false;
				} else {
					searchActive = true;
				}
				presenter.filterContacts(filterStr);
			}
		});
	}

	/**
	 * The selected extra is a JSON array of objects with "phone" and "name"; each becomes a
	 * PhonePeople carrying only those two values.
	 */
	private void readIntent() {
		// Created before the null-intent return so later code always finds a list.
		selectedContacts = new ArrayList<>();
		if (getIntent() == null) {
			return;
		}
		// 参数1：多选
		multiSelectMode = getIntent().getBooleanExtra(
				"req_select_mobile_contact_ismulti", false);
		// 参数2：最小数量
		minCount = getIntent().getIntExtra("req_select_mobile_contact_min", -1);
		// 参数3：最大数量
		maxCount = getIntent().getIntExtra("req_select_mobile_contact_max", -1);
		// 参数4：已选
		selectedJson = getIntent().getStringExtra(
				"req_select_mobile_contact_selected");
		onlyMobileNumber = getIntent().getBooleanExtra("REQ_SELECT_ONLY_MOBILENUMBER", false);
		if (!StringUtils2.isEmpty(selectedJson)) {
			try {
				JSONArray personJsonArr = new JSONArray(selectedJson);
				if (personJsonArr.length() > 0) {
					for (int i = 0; i < personJsonArr.length(); i++) {
						PhonePeople contactTemp = new PhonePeople();
						// optJSONObject gives null for a non-object element, so the call throws;
						// the catch then ends parsing and keeps the entries read so far. A missing
						// key yields an empty string.
						String phone = personJsonArr.optJSONObject(i)
								.optString("phone").toString();
						contactTemp.setNumber(phone);
						String name = personJsonArr.optJSONObject(i)
								.optString("name").toString();
						contactTemp.setName(name);
						selectedContacts.add(contactTemp);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the list header holding the search box, clear button and select-all row; the row is
	 * shown only in multi-select mode.
	 */
	private void initHeaderView() {
	    LayoutInflater inflater = (LayoutInflater) 
	    		 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    headerView = (LinearLayout) 
	    		inflater.inflate(R.layout.cloudhub_contact_headerview, null);
	    outsideFriendsLayout = (LinearLayout) headerView.findViewById(R.id.ll_to_outside_friends);
	    searchBtn = (TextView) headerView.findViewById(R.id.searchBtn);
	    searchBtn.setVisibility(View.GONE);
	    outsideFriendsLayout.setVisibility(View.GONE);
	    searchEdit = (EditText) headerView.findViewById(R.id.txtSearchedit);
	    searchClearButton = (ImageView) headerView
				.findViewById(R.id.search_header_clear);
		
	    // 把头部 View 添加到listView 中
	    contactListView.addHeaderView(headerView);
	    // 联系外部好友
	    outsideFriendsLayout.setOnClickListener(this);
	    searchClearButton.setOnClickListener(this);

		selectAllLayout = (LinearLayout) headerView.findViewById(R.id.ll_select_all);
		selectAllImage = (ImageView) headerView.findViewById(R.id.im_select_all);
		localText = (TextView) headerView.findViewById(R.id.txt_local);
		if (multiSelectMode) {
			selectAllLayout.setVisibility(View.VISIBLE);
		}

		selectAllImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取反
				setSelectAllChecked(!selectAllChecked);
				// Selects whatever contacts currently holds, which after a search is only the
				// filtered subset.
				if (selectAllChecked) {// 选择全部
					selectedContacts.clear();
					selectedList.clear();
					if(contacts!=null&&selectedContacts!=null){
						selectedContacts.addAll(contacts);
					}
					if(selectedContacts!=null&&selectedList!=null){
						selectedList.addAll(selectedContacts);
					}
				} else {
					selectedContacts.clear();
					selectedList.clear();
				}
				contactAdapter.notifyDataSetChanged();
				selectedAdapter.notifyDataSetChanged();
				updateConfirmButton(selectedContacts);
			}
		});
	}

	/**
	 * Removes every entry whose fixed number matches, so duplicates of one number go together.
	 * After a removal index-- rechecks the element that shifted down: for [A, B, B2] with B2
	 * sharing B's number, index 1 is removed, then B2 moves to 1 and is removed too.
	 */
	private void removeContact(PhonePeople contact, List<PhonePeople> controller) {
		if (contact == null || controller == null || controller.isEmpty()) {
			return;
		}

		String numberFixed;
		int index;
		for (index = 0; index < controller.size(); index++) {
			if (index < 0) {
				break;
			}

			numberFixed = contact.getNumberFixed();
			if (!numberFixed.equals(controller.get(index).getNumberFixed())) {
				continue;
			}

			controller.remove(index);
			index--;
		}
	}

	private void initFooterView() {
		LayoutInflater inflater = (LayoutInflater) 
   		 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    footerView = (LinearLayout) 
	    		inflater.inflate(R.layout.fag_invite_local_contact_search_null, null);
	    inviteButton = (TextView) footerView
				.findViewById(R.id.invite_local_contact_search_null_btn_invite);
	    inviteButton.setText(getString(R.string.contact_extfriend_add_rightnow));
		inviteButton.setOnClickListener(this);
		contactListView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Linear search by fixed number, the same key removeContact uses, so two contacts with equal
	 * numbers count as one selection.
	 */
	private boolean containsContact(PhonePeople contact,
			List<PhonePeople> controller) {
		if (contact == null || controller == null || controller.isEmpty()) {
			return false;
		}

		String numberFixed;
		int index;
		for (index = 0; index < controller.size(); index++) {
			numberFixed = contact.getNumberFixed();
			if (numberFixed.equals(controller.get(index).getNumberFixed())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty or null list disables the button and shows the default text; otherwise the text
	 * carries the count.
	 */
	private void updateConfirmButton(List<PhonePeople> list) {
		if (list != null && list.size() > 0) {
			confirmButton.setEnabled(true);
			confirmButton.setClickable(true);
			confirmButton.setFocusable(true);

			confirmButton.setText(getString(
					R.string.personcontactselect_btn_text_with_size,
					list.size()));
		} else {
			confirmButton.setEnabled(false);
			confirmButton.setClickable(false);
			confirmButton.setFocusable(false);
			confirmButton.setText(getString(R.string.personcontactselect_default_btnText));
		}
	}

	/**
	 * Adds the contact if no selected entry shares its number, otherwise removes all such entries.
	 * With 5 contacts shown and 4 picked, adding the fifth makes the sizes equal and ticks
	 * select-all; removing any contact unticks it.
	 */
	private void toggleContact(PhonePeople contact) {
		if (contact == null) {
			return;
		}

		if (containsContact(contact, selectedList)) {
			if (multiSelectMode) {
				setSelectAllChecked(false);
			}
			removeContact(contact, selectedList);
		} else {
			selectedList.add(contact);
			if (multiSelectMode && contacts != null
					&& selectedList.size() == contacts.size()) {
				setSelectAllChecked(true);
			}
		}
		// Copies the new selection into the mirror list and hands it to the adapter so list check
		// marks follow the bar.
		if (selectedContacts != null && selectedList != null) {
			selectedContacts.clear();
			selectedContacts.addAll(selectedList);
			contactAdapter.setSelectedByNumberList(selectedContacts);
		}
		updateConfirmButton(selectedList);
		contactAdapter.notifyDataSetChanged();
		selectedAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();

		titleBar.setTopTitle(R.string.contact_local_mobile_contact);
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Presenter callback; it only shows or hides the select-all row, and does nothing before the
	 * header exists or in single-select mode.
	 */
	@Override
	public void setLoadMoreEnabled(boolean enabled) {
		if (selectAllLayout == null) {
			return;
		}
		if (!multiSelectMode) {
			return;
		}
		selectAllLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showPhonePeople(List<PhonePeople> list, boolean isFilter) {
		// Select-all is ticked only when the shown list is non-empty and has as many entries as
		// the selection, e.g. 10 shown and 10 picked.
		setSelectAllChecked((multiSelectMode && list != null && !list.isEmpty() && selectedContacts != null && (list.size() == selectedContacts
				.size())));
		// A non-empty result replaces the contacts; an empty filter result clears them and shows
		// the invite footer; an empty unfiltered result leaves the current contacts as they are.
		if (list != null && list.size() > 0) {
			footerView.setVisibility(View.GONE);
			if (contacts != null) {
				contacts.clear();
				contacts.addAll(list);
			}
		} else if (isFilter) {
			footerView.setVisibility(View.VISIBLE);
			if (contacts != null) {
				contacts.clear();
			}
		}
		contactAdapter.notifyDataSetChanged();

	}

	/**
	 * Updates the flag and its icon together; callers use this rather than setting
	 * selectAllChecked directly.
	 */
	public void setSelectAllChecked(boolean flag) {
		selectAllChecked = flag;
		if (selectAllChecked) {
			selectAllImage.setImageResource(R.drawable.common_select_check);
		} else {
			selectAllImage.setImageResource(R.drawable.common_select_uncheck);
		}
	}

	@Override
	public void onBackPressed() {
		// While a search is active, Back empties the box, which through the watcher refilters with
		// empty text, and restores the header items.
		if (searchActive) {
			searchClearButton.setVisibility(View.GONE);
			selectAllImage.setVisibility(View.VISIBLE);
			localText.setVisibility(View.VISIBLE);
			searchEdit.setText("");
			searchActive = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The footer's invite button hands the search box to the presenter; the header's clear
		// button empties the box, which the watcher then turns into an unfiltered reload.
		switch (v.getId()) {
		case R.id.invite_local_contact_search_null_btn_invite: {
			presenter.onInviteClick(searchEdit);
			break;
		}
		case R.id.search_header_clear:
			searchEdit.setText("");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_cloudhub_contact_main);
		
		initStatusBar(this);
		
		// Order matters: the intent flags decide what initHeaderView and initAdapters build, and
		// the presenter comes last so its first callback finds every view ready.
		readIntent();
		initViews();
		initHeaderView();
		initFooterView();
		initAdapters();
		initListeners();
		addSearchWatcher();
		initPresenter();
	}
}
