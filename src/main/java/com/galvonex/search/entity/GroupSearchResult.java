/*
 * Carries a page of matched chat groups and can turn them into SearchInfo rows tagged as chat
 * results.
 */
package com.galvonex.search.entity;

import com.dornemex.eas.eclite.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchResult {

    public List<Group> list;
    public boolean hasMore;

    public List<SearchInfo> toSearchInfoList(){
        // Returns null, not an empty list, when the list is null or empty, so callers must check
        // for null.
        if(list == null || list.size() <=0){
            return null;
        }
        List<SearchInfo> infoList = new ArrayList<>();
        for(Group group : list){
            SearchInfo info = new SearchInfo();
            info.searchType = SearchInfo.SEARCHTYPE_CHAT;
            info.group = group;
            infoList.add(info);
        }
        return infoList;
    }
}
