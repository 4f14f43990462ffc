/*
 * Represents one folder step in a breadcrumb trail as an id plus a name, with getTitle giving the
 * name the crumb shows. Three factories build it from raw values, from the group root constants,
 * or from a FolderResult. It implements Serializable, so instances can be written whole with Java
 * serialization.
 */
package com.galvonex.chatfile.data;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.chatfile.data.response.FolderResult;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.ui.crumb.CrumbItem;

import java.io.Serializable;

public class FolderNav implements CrumbItem, IProguardKeeper, Serializable {

    public static final String FOLDER_GROUP_ROOT_ID = "0";//群文件夹的根目录的id
    /**
     * Resolved once, when the class is initialized, so a later resource or locale change does not
     * update it.
     */
    public static final String FOLDER_GROUP_ROOT_NAME = ResourceUtils.getString(R.string.gf_all);//群文件的根目录的名字
    /**
     * 文件夹标识
     */
    public String folderId;

    /**
     * 文件夹名字
     */
    public String folderName;


    public static FolderNav get(String id, String name) {
        FolderNav crumb = new FolderNav();
        crumb.folderId = id;
        crumb.folderName = name;
        return crumb;
    }

    public static FolderNav getFirstDefault() {
        FolderNav folderNav = new FolderNav();
        folderNav.folderId = FOLDER_GROUP_ROOT_ID;
        folderNav.folderName = FOLDER_GROUP_ROOT_NAME;
        return folderNav;
    }

    public static FolderNav getFolderTitle(FolderResult result) {
        FolderNav nav = new FolderNav();
        nav.folderId = result.folderId;
        nav.folderName = result.folderName;
        return nav;
    }

    @Override
    public String getTitle() {
        return folderName;
    }
}
