/*
 * Groups the view and presenter interfaces for a country-code list: the view receives full and
 * filtered country code lists and BaseEvent callbacks.
 */
package com.galvonex.account.login.presenter;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.Callback;
import com.dornemex.eas.eclite.model.CountryCodeBean;

import java.util.List;

public class CountryCodeContract {

    public interface View2 extends Callback<BaseEvent> {

        void showCountryCodes(List<CountryCodeBean> dataList);

        void showFilteredCountryCodes(List<CountryCodeBean> dataList);
    }

    public interface Presenter extends BaseEvent {
    }
}
