/*
 * Connects a presenter that loads and filters work-circle spaces with a view that receives the
 * list and whether it came from a search.
 */
package com.galvonex.contact.cooperativespace.presenters;

import com.galvonex.contact.domain.SpaceInfo;

import java.util.List;

/**
 * Description：工作圈列表 联系框架类
 */
public interface LinkSpaceListContract {

    interface ListPresenter {
        void setView(ListView2 view);

        void loadSpaces();

        void search(String key);
    }

    interface ListView2 {
        void showSpaces(List<SpaceInfo> spaces, boolean searchResult);
    }
}
