/*
 * Declares callbacks for a screen bound to a NameCardView: three click handlers, view binding, and
 * activity results passed with the parameters of Activity.onActivityResult.
 */
package com.galvonex.ui.contract;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.base.BaseEvent;
import com.galvonex.ui.view2.NameCardView;

public interface ActivityViewContract extends BaseEvent {
    void onSecondClick(View v);

    void bindView(NameCardView view);

    void onThirdClick(View view);

    void onFirstClick(View v);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
