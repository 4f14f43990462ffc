/*
 * Wraps one sign point for a list and always reports item type 4, whatever point it holds.
 */
package com.melvenix.android.ui.filelist;

import com.galvonex.checkin.domain.SignPointInfo;

public class SignPointItem extends ListItem {

    private SignPointInfo signPoint;

    public SignPointItem(SignPointInfo info) {
        this.signPoint = info;
    }

    public SignPointInfo getSignPoint() {
        return signPoint;
    }

    @Override
    public int getItemType() {
        return 4;
    }

}
