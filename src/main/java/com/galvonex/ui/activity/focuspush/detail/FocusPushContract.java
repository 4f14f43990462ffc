/*
 * Declares the two sides of the do-not-disturb detail page. Presenter takes page events and save
 * requests, and View2 shows state and lists and closes the screen. Page type 0 is the status
 * panel, 1 the workday picker and 2 the meeting duration picker, as the implementing classes
 * handle them.
 */
package com.galvonex.ui.activity.focuspush.detail;

import android.content.Intent;

import com.galvonex.ui.activity.focuspush.data.BaseConfigInfo;

import java.util.List;

/**
 * 免打扰详情模块 契约接口类
 */
public interface FocusPushContract {


    /**
     * 推送 presenter 接口
     */
    interface Presenter {

        /**
         * 处理页面Intent携带的数据
         */
        int handleIntent(Intent intent);

        /**
         * 退出免打扰
         */
        void exitFocusPush();

        void refreshPanel();

        void saveDuration(final BaseConfigInfo duration);

        /**
         * saveIndexes is the adapter's selection string; currentWorkDays is that selection after
         * FocusPushUtils.mergeWithStored.
         */
        void saveWorkdays(final String saveIndexes, final String currentWorkDays);

        void applyPageType(int pageType);

        void loadItemList(int pageType);


    }


    /**
     * 推送 view2 接口
     */
    interface View2 {

        void finishWithResult(int resultCode, Intent data);
        /**
         * 关闭View
         */
        void closeView();

        void showOpenState(boolean isWorking);

        void showAdvancedList(List<BaseConfigInfo> itemList, int type);

        void switchPanel(int pageType);

        void setTitleForType(int pageType);
    }

}
