package com.dornemex.xuntong.lightapp.runtime.sa.operation.data.nav;

import com.galvonex.android.service.base.IProguard;

/**
 * Parameters of ui.navigate: type 0 clears the history, 1 goes back, 2 reloads.
 */
public class GoBackData implements IProguard {
    public int type;
}
