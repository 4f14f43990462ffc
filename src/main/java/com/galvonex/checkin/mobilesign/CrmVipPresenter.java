/*
 * Connects the view and CrmVipChecker: loadCrmVip starts the check, and the checker calls back
 * onCrmVipResult, which passes the flag on to the view.
 */
package com.galvonex.checkin.mobilesign;

public class CrmVipPresenter implements MobileSignContract.Presenter{
    private CrmVipChecker checker;
    private MobileSignContract.View2 presenterView;

    CrmVipPresenter(MobileSignContract.View2 view) {
        presenterView = view;
        checker = new CrmVipChecker(this);
    }

    @Override
    public void loadCrmVip() {
        checker.sendCrmVipRequest();
    }

    public void onCrmVipResult(boolean isCrmVip){
        if(presenterView != null){
            presenterView.onCrmVipChanged(isCrmVip);
        }
    }
}
