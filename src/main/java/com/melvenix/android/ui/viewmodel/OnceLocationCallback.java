/*
 * Forwards one location fix or failure to the chat view of a ChatSharePresenter: a fix goes to
 * onLocationReceived, and a failure becomes a fixed error tip.
 */
package com.melvenix.android.ui.viewmodel;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;

class OnceLocationCallback implements OnceLocationListener {

    /**
     * Only its chatView is read, so the view must be attached before a result arrives.
     */
    final ChatSharePresenter presenter;

    OnceLocationCallback(ChatSharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int type, LocationConfig config, int errorCode, String errorMsg) {
        presenter.chatView.showLocationError(ResourceUtils.getString(R.string.ext_342));
    }

    @Override
    public void onReceivedOnceLocation(int type, LocationConfig config, YZJLocation yzjLocation) {
        presenter.chatView.onLocationReceived(yzjLocation);
    }
}
