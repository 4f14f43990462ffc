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
	protected void initSearchParams() {
		// Uses a page size of 10 and a show count of 10, and searches people, departments and
		// external people but not groups.
		this.searchType = 3;
		this.searchParam = new SearchParam();
		searchParam.setShowCount(10);
		searchParam.setPageSize(10);
		searchParam.setSearchPerson(true);
		searchParam.setSearchGroup(false);
		searchParam.setSearchDepartment(true);
		searchParam.setSearchExtPerson(true);
		searchParam.setContactMode(true);
		searchParam.setSourceId(sourceId);
		searchParam.setSourceName(sourceName);

		// The loader is created and started only after searchParam is fully built, so it never
		// sees a partial configuration.
		listLoader = new SearchListLoader(this, searchParam);
		listLoader.start();
	}

	@Override
	protected void refresh() {
		// Clears the view and reapplies config before reload, so the reload uses the current
		// settings.
		clearView();
		applyConfig();
		listLoader.reload();
	}

	@Override
	public boolean shouldShowHeader() {
		return false;
	}

	@Override
	protected void applyConfig() {
		// Local, remote and cooperation search are forced on after the base config, and then
		// configurer and extraConfigurer may override them; extraConfigurer runs only when
		// configurer is set.
		super.applyConfig();
		if (searchParam != null) {
			searchParam.setSearchLocal(true);
			searchParam.setSearchRemote(true);
			searchParam.setSearchCooperation(true);
			if (configurer != null) {
				configurer.configure(searchParam);
				if (extraConfigurer != null) {
					extraConfigurer.configure(searchParam);
				}
			}
		}
	}
}
