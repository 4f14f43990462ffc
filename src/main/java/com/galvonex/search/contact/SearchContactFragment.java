package com.galvonex.search.contact;

import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;

/**
 * 联系人搜索
 */
public class SearchContactFragment extends SearchBaseFragment {

	/**
	 * Sets mPosition directly rather than through fragment arguments.
	 */
	public static SearchContactFragment newInstance(int position) {
		SearchContactFragment searchInviteFragment = new SearchContactFragment();
		searchInviteFragment.mPosition = position;
		return searchInviteFragment;
	}

	@Override
	protected void initView() {
		// Uses a page size of 10 and a show count of 10, and searches people, departments and
		// external people but not groups.
		this.completeCount = 3;
		this.searchCondition = new SearchParam();
		searchCondition.setMaxCount(10);
		searchCondition.setPageSize(10);
		searchCondition.setSearchPerson(true);
		searchCondition.setSearchGroup(false);
		searchCondition.setSearchDept(true);
		searchCondition.setSearchExtPerson(true);
		searchCondition.setContactMode(true);
		searchCondition.setFromMessageSearch(loadMoreEnabled);
		searchCondition.setFromCollectSearch(refreshEnabled);

		// The loader is created and started only after searchCondition is fully built, so it never
		// sees a partial configuration.
		searchHelper = new SearchListLoader(this, searchCondition);
		searchHelper.start();
	}

	@Override
	protected void onInputCleared() {
		// Clears the view and reapplies config before reload, so the reload uses the current
		// settings.
		clearView();
		clearKeyword();
		searchHelper.reload();
	}

	@Override
	public boolean isLocalOnly() {
		return false;
	}

	@Override
	protected void clearKeyword() {
		// Local, remote and cooperation search are forced on after the base config, and then
		// the condition is handed to the presenter and then to the adapter; the adapter gets it
		// only when the presenter is set.
		super.clearKeyword();
		if (searchCondition != null) {
			searchCondition.setIncludeLocal(true);
			searchCondition.setIncludeRemote(true);
			searchCondition.setIncludeCache(true);
			if (presenter != null) {
				presenter.setCondition(searchCondition);
				if (adapter != null) {
					adapter.setSearchCondition(searchCondition);
				}
			}
		}
	}
}
