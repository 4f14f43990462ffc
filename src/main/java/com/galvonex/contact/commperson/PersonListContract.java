/*
 * Declares the two sides of the person list screen: a Presenter that loads, searches and removes
 * people, and a View2 that shows a loading state and a list of people.
 */
package com.galvonex.contact.commperson;

import android.content.Context;

import com.melvenix.android.event.DeletePersonEvent;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 人员列表的 Presenter 与 View 接口
 */
public interface PersonListContract {

    interface Presenter {

        // 绑定view
        void setView(View2 view);

        void removePerson(DeletePersonEvent event);

        // 加载联系人数据
        void loadPersons(Object... args);

        void setListType(int listType);

        // 群组Id，用于隐藏群组中已存在的人员
        void setGroupId(String groupId);

        void search(String input);

        void setContext(Context mContext);
    }

    interface View2 {

        // 显示加载
        void showLoading(boolean show);

        // 展示人员列表
        void showPersons(List<PersonDetail> datas, boolean showSearchEmptyView);
    }

}
