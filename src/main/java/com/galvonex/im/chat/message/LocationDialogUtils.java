/*
 * Shows a confirm dialog about sending location: its cancel button does nothing, and its
 * right-hand button runs the caller's okClick.
 */
package com.galvonex.im.chat.message;

import android.app.Activity;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

public class LocationDialogUtils {


    public static void showLocationDialog(Activity context, MyDialogBase.ButtonClickListener okClick){
        // The title, message and both button labels are read from string resources through the
        // given activity.
        DialogUtils.showConfirmDialog(context, context.getString(R.string.chat_type_location_txt), context.getString(R.string.chat_type_location_content), context.getString(R.string.cancel), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View btn) {

                    }
                },
                context.getString(R.string.chat_type_location_right_btn), okClick);
    }
}
