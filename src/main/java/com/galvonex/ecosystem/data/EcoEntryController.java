/*
 * Holds two independent flags, both false until set, for showing group chat by H5 and by native
 * means.
 */
package com.galvonex.ecosystem.data;

import com.galvonex.request.IProguardKeeper;

public class EcoEntryController implements IProguardKeeper {

    private boolean isShowGroupChatByH5;

    private boolean isShowGroupChatByNative;

    public boolean isShowGroupChatByH5() {
        return isShowGroupChatByH5;
    }

    public boolean isShowGroupChatByNative() {
        return isShowGroupChatByNative;
    }

    public void setShowGroupChatByH5(boolean showGroupChatByH5) {
        isShowGroupChatByH5 = showGroupChatByH5;
    }

    public void setShowGroupChatByNative(boolean showGroupChatByNative) {
        isShowGroupChatByNative = showGroupChatByNative;
    }
}
