/*
 * A date picker dialog whose window opens with the soft keyboard hidden and whose onStop skips all
 * of the parent's stop handling.
 */
package com.melvenix.android.dailog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * 输入法不自动弹出的日期控件
 */
public class SoftInputDatePickerDialog extends DatePickerDialog {

    public SoftInputDatePickerDialog(Context context,
                                     OnDateSetListener callBack, int year, int monthOfYear,
                                     int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the dialog window is already set up when the input mode is
        // applied.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // 不执行父类的onStop
    @Override
    protected void onStop() {
    }
}
