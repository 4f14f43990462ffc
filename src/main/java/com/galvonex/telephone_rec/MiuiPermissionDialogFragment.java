/*
 * Non-cancelable dialog asking MIUI users to grant call-recognition permissions by hand. "Done"
 * records a preference so that CallRecognitionManager.showMiuiPermissionDialog stops showing it.
 * "Go" tries to open the MIUI app-permission editor for this package and does not record the
 * preference, so the dialog can appear again on a later check. Any failure to launch the editor is
 * caught and printed rather than crashing.
 */
package com.galvonex.telephone_rec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.KingdeeDialogFragment;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;

public class MiuiPermissionDialogFragment extends KingdeeDialogFragment {
    public static MiuiPermissionDialogFragment newInstance() {
        Bundle args = new Bundle();
        MiuiPermissionDialogFragment fragment = new MiuiPermissionDialogFragment();
        // An empty arguments bundle is attached; the dialog reads no arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the dialog cannot be cancelled, the user must press one of its two buttons to
        // close it.
        return new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.common_util_permission_request_title)
                .setMessage(R.string.telephone_tip_permission_miui_message)
                .setNegativeButton(R.string.telephone_tip_permission_miui_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the only place the preference is marked, so pressing Go never
                        // suppresses future prompts.
                        AppPrefs.markSetPermissionWhenCallRecognition();
                    }
                })
                .setPositiveButton(R.string.telephone_tip_permission_miui_go, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The editor action exists only on MIUI. Elsewhere, startActivity throws,
                        // and the catch keeps the app from crashing.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("extra_pkgname", getActivity().getPackageName());
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
    }
}
