/*
 * Turns keypad taps into presenter input and screens a finished code. Codes shorter than four
 * characters are ignored. A code equal to an entry in a fixed list of easily guessed values gets
 * the weak-code error, and any other code is passed to the presenter's onCodeEntered.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.text.TextUtils;

public class F2FCodeInputHandler {
    /**
     * validateCode compares against this list by exact match, so only codes identical to an entry
     * are rejected.
     */
    private String[] weakCodes = {"1234", "0000", "1111", "2222", "3333", "4444", "5555", "6666", "7777", "8888", "9999"};
    F2FCreateContract.F2FCreatePresenter presenter;

    public F2FCodeInputHandler(F2FCreateContract.F2FCreatePresenter presenter) {
        this.presenter=presenter;
    }

    public void setupKeyListener(KeyBoardAdapter keyBoardAdapter) {
        keyBoardAdapter.setOnKeyClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Each key view is expected to carry a String tag, either a key name or the text
                // to insert.
                String tag = (String) view.getTag();
                // the empty key does nothing; delete and digit keys are forwarded
                switch (tag) {
                    case "empty":
                        break;
                    case "delete":
                    default:
                        presenter.input(tag);
                        break;
                }
            }
        });
    }


    public void validateCode(String code) {
        boolean ok = false;
        // Null, empty and short codes return with no callback at all, so the user sees neither an
        // error nor progress.
        if (TextUtils.isEmpty(code) || code.length() < 4) {
            return;
        }
        for (int i = 0; i < weakCodes.length; i++) {
            if (TextUtils.equals(code, weakCodes[i])) {
                ok = true;
                break;
            }
        }
        if (ok) {
            presenter.showWeakCodeError();
            return;
        }
        presenter.onCodeEntered(code);
    }
}
