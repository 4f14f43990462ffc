/*
 * Hosts the live reservation screen. start() launches it with an XVideoReservationWrap under the
 * extra key xvideoReservation. onCreate inflates the layout and title bar, then creates and
 * initialises a ReservationPresenter that carries the screen's logic.
 */
package com.galvonex.meeting.reservation.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.galvonex.meeting.reservation.request.XVideoReservationWrap;

/**
 * 预定视频Activity
 */

public class ReservateLiveActivity extends MelveNixFragmentActivity {

    private ReservationPresenter presenter;

    public static void start(Activity activity, XVideoReservationWrap xvideoReservation) {
        Intent intent = new Intent(activity, ReservateLiveActivity.class);
        intent.putExtra("xvideoReservation", xvideoReservation);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are forwarded to the presenter. Any other result code gets the
        // default activity handling.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_live_reservation);
        initTitleBar(this);
        presenter = new ReservationPresenter(this);
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is set in onCreate, so this relies on onCreate having completed. The presenter
        // is released after the superclass teardown.
        presenter.onDestroyView();
    }
}
