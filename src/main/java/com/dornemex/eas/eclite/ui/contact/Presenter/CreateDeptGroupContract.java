/*
 * Splits the department-group screen into two sides. The view side is driven to show groups,
 * loading, paging and empty states. The presenter side is called by the screen to bind, create,
 * page and search groups, and it receives its view through setView.
 */
package com.dornemex.eas.eclite.ui.contact.Presenter;

import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Group;

import java.util.List;

public interface CreateDeptGroupContract {
    /**
     * Implemented by the screen; the presenter calls these to reflect paging, search results and
     * the progress of network requests.
     */
    public static interface CreateDeptGroupViewContract {
        /**
         * 展示群
         * @param groups
         */
        void showGroups(List<Group> groups);

        /**
         * 显示加载更多布局
         */
        void showLoadMore();

        /**
         * 隐藏加载更多布局
         */
        void hideLoadMore();

        /**
         * 中央显示加载loading
         * @param isLoading
         */
        void setLoading(boolean isLoading);

        /**
         * 设置下拉刷新状态
         * @param refreshing 是否正在刷新
         */
        void setRefreshing(boolean refreshing);

        /**
         * 设置是否显示empty界面
         * @param visible
         */
        void setEmptyVisible(boolean visible);

        /**
         * 设置是否显示search界面
         * @param visible
         */
        void setSearchEmptyVisible(boolean visible);
    }

    public static interface CreateDeptGroupPresenterContract {

        /**
         * Call this before anything else, since the presenter's paging and search callbacks use
         * the view without a null check.
         */
        void setView(CreateDeptGroupViewContract view);
        //绑定部门群
        void bindGroup(String orgId, String groupId,String orgName,String deptName,int maxNum);
        //创建部门群
        void createGroup( OrgPeronsResponse response);
        //加载部门群
        void loadMoreGroups();

        /**
         * Empty text returns to the paged list, and any other text starts a name search.
         */
        void onSearchTextChanged(String content);
    }
}
