/*
 * Supplies one tab entry for the tab layout, titled from a string resource; both icon getters
 * return 0, so no icon resource is given.
 */
package com.galvonex.chatfile.data;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

public class MediaTab implements CustomTabEntity {
    @Override
    public String getTabTitle() {
        return ResourceUtils.getString(R.string.gf_media);
    }

    @Override
    public int getTabSelectedIcon() {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon() {
        return 0;
    }
}
