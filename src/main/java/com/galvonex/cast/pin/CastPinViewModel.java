/*
 * PIN-screen view model that adds only a lookup to AbsCastConnectViewModel. getInstance returns
 * the instance ViewModelProviders keeps for the given activity, so repeated calls share it.
 */
package com.galvonex.cast.pin;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galvonex.cast.wifi.AbsCastConnectViewModel;

public class CastPinViewModel extends AbsCastConnectViewModel {
    
    public CastPinViewModel(Application application) {
        super(application);
    }

    public static CastPinViewModel getInstance(FragmentActivity owner){
        return ViewModelProviders.of(owner).get(CastPinViewModel.class);
    }
}
