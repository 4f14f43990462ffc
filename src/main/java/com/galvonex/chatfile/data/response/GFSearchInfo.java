/*
 * One search hit: the message holding the file, the group and person it belongs to, and the
 * highlighted text fragments. GFSearchResult.getFileInfoList reads the message, person and
 * highlight fields from it.
 */
package com.galvonex.chatfile.data.response;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.List;

public class GFSearchInfo implements IProguardKeeper, Serializable {

    /**
     * 群文件
     */
    public RecMessageItem message;

    /**
     * 群
     */
    public Group group;

    /**
     * 群用户
     */
    public PersonDetail person;

    /**
     * 高亮文案
     */
    public List<String> highlight;

}
