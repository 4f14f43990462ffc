/*
 * Lifecycle contract for quitting, dissolving or setting a common team, plus loading a creator
 * name.
 */
package com.melvenix.android.ui.viewmodel;

import com.melvenix.android.ui.iview.TeamOperateView;

public interface TeamOperateViewModel extends LifecycleViewModel {
    void setView(TeamOperateView view);
    void loadCreatorName(String eId);
    void quitTeam(String groupId);
    void dissolveTeam(String groupId);
    void setCommonTeam(String groupId);
}
