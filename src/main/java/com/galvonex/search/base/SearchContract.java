/*
 * Pairs the result view with the presenter that runs searches. SearchBaseFragment implements
 * SearchView, setting conditions and calling searchKeyword and showFileResult on the presenter.
 * The presenter answers through onSearchResult, onSuggestResults, resetSearch and
 * onFooterStateChanged. setHistoryShown is turned off when the input is cleared and back on when
 * the fragment detaches.
 */
package com.galvonex.search.base;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BaseView;
import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.search.SearchParam;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.FileItem;

import java.util.List;

public interface SearchContract {

	interface SearchView extends BaseView<SearchPresenter> {

		void onSearchResult(int searchType, List<SearchInfo> infoList, String keyword, boolean totalOver);

		void resetSearch();

		void onFooterStateChanged(LoadingFooter.State state);

		void onSuggestResults(List<SearchInfo> suggestResults,String keyword);
	}

	interface SearchPresenter extends BaseEvent {
		/**
		 * 设置查询条件
		 */
		void setCondition(SearchParam param);

		/**
		 * set whether show indextip
         */
		void setHistoryShown(boolean shown);

		/**
		 * 按键词搜索
         */
		void searchKeyword(String keyword);

		/**
		 * 设置文档搜索的筛选条件
         */
		void showFileParams(FileItem fileItem);

		/**
		 * 显示文档搜索结果
         */
		void showFileResult(FileItem fileItem);
	}
}
