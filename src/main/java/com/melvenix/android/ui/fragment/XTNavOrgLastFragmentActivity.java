/*
 * Lists the people at the last level of an organization tree; the only people it fetches itself
 * are those not assigned to any department. onCreate sets up a list adapter over personList,
 * starts loadPersons and registers on the event bus. The background task fills the list, then
 * entries without a name are requested through PersonLoader behind a loading dialog, and
 * onSyncPersonEvent swaps in the cached records once enough of them are found. waitingSync and
 * missingIds are shared by the load callback, the event handler and onDestroy, which clears the
 * dialog and cancels the task.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonListAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.GetClientOrgCasvirPersonsReq;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.emp.prefs.CurrentUser;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.im.group.event.PersonChangedEvent;
import com.galvonex.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 导航结构最后一查看页面，包括机构内人员和未分配在机构的成员
 */
public class XTNavOrgLastFragmentActivity extends SwipeBackActivity implements OnItemClickListener {
	private ArrayList<OrgInfo> orgInfos;
	private List<PersonDetail> personList;
	/**
	 * Ids of listed people whose name is empty; filled when the list loads and re-queried on each
	 * person change event.
	 */
	private List<String> missingIds;
	/**
	 * Handle returned by BackgroundTask.execute, used in onDestroy to cancel the load.
	 */
	private int requestId;

	private ListView listView;
	private PersonListAdapter adapter;
	private String orgName;
	/**
	 * When true the current user stays in the list; otherwise the entry with the current user's id
	 * is filtered out.
	 */
	private boolean isOrgItemClick = false;
	
	/**
	 * True from the moment nameless persons are requested until a person change event finds all
	 * of them in the cache.
	 */
	private boolean waitingSync;
	
	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();
		getTitleBar().setTopTitle(getString(R.string.org_root_title));
		getTitleBar().setRightBtnText(getString(R.string.contact_close));
		getTitleBar().setTopLeftClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setTopRightClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the right button reports RESULT_OK; the back button finishes without
				// setting a result.
				setResult(RESULT_OK);
				finish();
			}
		});

	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xt_nav_org_last);
		initActionBar(this);
		
		orgName = getIntent().getExtras().getString("orgName");
		isOrgItemClick = getIntent().getExtras().getBoolean("isOrgItemClick");
		getTitleBar().setTopTitle(orgName == null ? "" : orgName);
		orgInfos = (ArrayList<OrgInfo>) getIntent().getSerializableExtra("person");
		personList = new ArrayList<PersonDetail>();
		// The adapter is given personList itself, so later clear, addAll and set calls show up
		// after notifyDataSetChanged.
		adapter = new PersonListAdapter(this,
				personList, true, false, true);
		// Job titles come from the "PersonMap" extra and are handed to the adapter for display.
		adapter.setJobTitleMap((HashMap<String, String>)getIntent().getSerializableExtra("PersonMap"));
		listView = (ListView)findViewById(R.id.org_last_listview);
		listView.setBackgroundColor(getResources().getColor(R.color.fc6));
		adapter.setTransparent(true);
        // The watermark is applied when either the user setting or the team's custom watermark is
        // enabled.
        if (CurrentUser.getInstance().isWaterMarkEnabled() || TeamPrefs.isCustomWatermark()) {
            WaterMarkUtil.setDefaultWatermark(this, listView);
        }
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);		
		loadPersons();
		// Registers after starting the load; the event handler does nothing until the success
		// callback sets waitingSync.
		BusProvider.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.unregister(this);
		// Dismisses a dialog still waiting for names, because this page no longer receives the
		// events that would close it.
		if (waitingSync) {
			waitingSync = false;
			LoadingDialogHelper.getInstance().dismissLoading();
		}
		BackgroundTask.getInstance().getTaskManager().cancel(requestId, true);
	}
	
	private void loadPersons() {
		requestId = BackgroundTask.execute(null,new BackgroundTask.NetworkTaskCallback() {
			// Fields on the callback object carry the fetched list from run to onSuccess.
			OrgPeronsResponse orgPersonsResponse;
			List<PersonDetail> personsBuffer;
			@Override
			public void run(Object refObj)throws AbsException {
				// 仅未分配部门在此加载人员
				if ((orgInfos == null || orgInfos.isEmpty())
						&& getString(R.string.org_unallot_department).equals(orgName)) {
					GetClientOrgCasvirPersonsReq req = new GetClientOrgCasvirPersonsReq();
					req.orgId = "unallotPersons";
					orgPersonsResponse = new OrgPeronsResponse();
					NetRequestSender.send(req, orgPersonsResponse);
					if (orgPersonsResponse.isOk() && orgPersonsResponse.unallotPersons != null) {
						personsBuffer = new ArrayList<>();
						for (OrgInfo personInfo : orgPersonsResponse.unallotPersons) {
							// Prefers the cached detail; if there is none, builds a minimal one
							// from the org entry, and if that has no name its id later goes into
							// missingIds.
							PersonDetail person = Cache.getPersonDetail(personInfo.personId);
							if (person == null) {
								person = new PersonDetail();
								person.id = personInfo.personId;
								person.name = personInfo.name;
								person.photoUrl = personInfo.photoUrl;
								person.status = personInfo.status;
								person.manager = personInfo.isAdmin;
							}
							// With isOrgItemClick everyone is kept; otherwise the entry whose id
							// equals the current user's id is dropped.
							if (isOrgItemClick ? person != null : person != null && !person.id.equals(Me.get().id)) {
								personsBuffer.add(person);
							}
						}
					}
				}
			}

			// The list is shown at once. Persons without a name are fetched through PersonLoader
			// while a loading dialog shows, and missingIds remembers their ids for the later re-query.
			public void onPersonsLoaded(String refObj) {
				final List<PersonDetail> data = this.personsBuffer;
				if (data != null && !data.isEmpty()) {
					missingIds = new ArrayList<>();
					for (PersonDetail person : data) {
						if (TextUtils.isEmpty(person.name)) {
							missingIds.add(person.id);
						}
					}
					if (!missingIds.isEmpty()) {
						waitingSync = true;
						LoadingDialogHelper.getInstance().showLoadingMessage(XTNavOrgLastFragmentActivity.this, "");
						PersonLoader.getInstance().loadPersons(missingIds);
					}
					// The list is shown right away, even while some names are still being fetched.
					personList.clear();
					personList.addAll(data);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(XTNavOrgLastFragmentActivity.this, R.string.contact_load_navorg_fail, Toast.LENGTH_SHORT).show();
				}
			}
			
			public void onLoadFailed(String refObj,AbsException exception) {
				Toast.makeText(XTNavOrgLastFragmentActivity.this, R.string.contact_load_navorg_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFail(Object refObj, AbsException exception) {
				onLoadFailed((String)refObj, exception);
			}

			@Override
			public void onSuccess(Object refObj) {
				onPersonsLoaded((String)refObj);
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map straight into personList because the same list backs the adapter.
		ActivityIntentTools.openPersonInfoActivity(this, personList.get(position));
	}

	/**
	 * Acts only while waitingSync is set. It re-queries the ids that had no name and stops waiting
	 * only when the cache returns at least as many rows as there are such ids; with 10 ids and 8
	 * rows the dialog stays up until a later event.
	 */
	@Subscribe
	public void onSyncPersonEvent(PersonChangedEvent event) {
		if (waitingSync) {
			List<PersonDetail> persons = PersonCacheHelper.getInstance().queryByIds(missingIds, false, true);
			if (persons != null && persons.size() >= missingIds.size()) {
				waitingSync = false;
				if (!persons.isEmpty()) {
					for (PersonDetail loaded : persons) {
						// Every row whose id matches a loaded record is replaced by it; loaded
						// records with a null id are skipped.
						for (int i = 0; i < personList.size(); i++) {
							if (loaded.id != null && loaded.id.equals(personList.get(i).id)) {
								personList.set(i, loaded);
							}
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.contact_load_navorg_fail, Toast.LENGTH_SHORT).show();
				}
				LoadingDialogHelper.getInstance().dismissLoading();
			}
		}
	}
}
