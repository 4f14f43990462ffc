/*
 * Hosts a ChooseDirectoryFragment that receives this activity's launch extras as arguments. The
 * title bar's Done button calls the fragment's onMoveClick, and Cancel finishes with RESULT_OK.
 * start builds those extras, and onCreate looks up or creates the fragment reference before either
 * button can be tapped.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.ChooseDirectoryFragment;
import com.melvenix.android.util.ActivityIntentTools;

public class ChooseDirectoryActivity extends SwipeBackActivity {

    private ChooseDirectoryFragment directoryFragment;

    /**
     * fileIds and messageId are each wrapped in a one-element array under their key, so one file
     * and one message are passed even though the keys hold arrays.
     */
    public static void start(Activity activity, String fileIds, String groupId, String fromFileId, String messageId, boolean targetGroupNeedCopy, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("key_fileid", new String[]{fileIds});
        bundle.putString("key_groupid", groupId);
        bundle.putString("key_fromFileId", fromFileId);
        bundle.putStringArray("key_message_id", new String[]{messageId});
        bundle.putBoolean("key_is_refresh_folderid", targetGroupNeedCopy);
        ActivityIntentTools.openActivityWithBundleForResult(activity, ChooseDirectoryActivity.class,
                bundle, requestCode);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTitleBgColorAndStyle(R.color.titlebar_common_background, false, true);
        titleBar.setTitleDividelineVisible(View.VISIBLE);
        titleBar.setLeftBtnText(R.string.cancel);
        titleBar.setLeftBtnTextColor(R.color.fc1);
        titleBar.setTopTitle(R.string.ext_525);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel finishes with RESULT_OK rather than RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        titleBar.setRightBtnTextColor(R.color.fc1);
        titleBar.setRightBtnText(R.string.done);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directoryFragment.onMoveClick();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_choose_directory);
        convertActivityFromTranslucent(this);
        initActionBar(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the restored fragment is reused, so it keeps its original arguments and
        // the current intent extras are not applied again.
        directoryFragment = (ChooseDirectoryFragment) fragmentManager.findFragmentById(R.id.fragment);
        if (directoryFragment == null) {
            FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
            directoryFragment = new ChooseDirectoryFragment();
            Bundle extras = getIntent().getExtras();
            directoryFragment.setArguments(extras);
            beginTransaction.replace(R.id.fragment, directoryFragment);
            // This runs only when no fragment was restored after recreation.
            // It does not throw if the state is already saved.
            beginTransaction.commitAllowingStateLoss();
        }
    }
}
