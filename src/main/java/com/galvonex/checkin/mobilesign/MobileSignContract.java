/*
 * Callback contract between the remark screen and its CRM VIP presenter.
 */
package com.galvonex.checkin.mobilesign;

public interface MobileSignContract {

    interface View2 {
        void onCrmVipChanged(boolean isCrmVip);
    }

    interface Presenter {
        void loadCrmVip();
    }


}
