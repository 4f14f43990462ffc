/*
 * Binds the Me page views under a root view, fills the header from Me.get(), and routes taps to
 * screens by view id. initView looks up the views, registers this object as the click listener of
 * each listed entry found, and fills the header. refreshUserInfo runs again on resume and on the
 * profile screen's result. onDestroy drops the view references, after which a refresh returns
 * early.
 */
package com.melvenix.android.ui.homemain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.GeneralSettingActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.NewMsgNotifyActivity;
import com.melvenix.android.ui.fragment.AboutActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.register.RegisterFlowUtil;
import com.galvonex.userdetail.SetProfileActivity;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

/**
 * Content of the Me page (the Me tab, and the home drawer): the user's avatar, name and company,
 * and the entries to the profile, companies, files, notification and general settings, about,
 * and logout.
 */
public class HomeFragmentController implements View.OnClickListener {

    /** Request code of the profile screen; its result refreshes the header. */
    public static final int REQUEST_PROFILE = 0x4d45;

    /**
     * Used to start the entry screens, load the avatar and show the logout dialog.
     */
    private final Activity activity;
    private ImageView avatarView;
    private TextView nameView;
    private TextView companyView;

    public HomeFragmentController(Activity activity) {
        this.activity = activity;
    }

    public void initView(View root) {
        if (root == null) {
            return;
        }
        avatarView = root.findViewById(R.id.me_avatar);
        nameView = root.findViewById(R.id.me_name);
        companyView = root.findViewById(R.id.me_company);
        // An entry missing from the layout is skipped, so a layout with only some of these ids
        // still works.
        int[] clickable = {R.id.me_header, R.id.me_item_company, R.id.me_item_file, R.id.me_item_notify,
                R.id.me_item_setting, R.id.me_item_about, R.id.me_item_logout};
        for (int id : clickable) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        // Fills the header once at bind time.
        refreshUserInfo();
    }

    /**
     * Shows the current user; called whenever the page comes into view again.
     */
    public void refreshUserInfo() {
        // A null nameView means initView has not bound the views, the root had no name view, or
        // onDestroy has run; in each case nothing is shown.
        if (nameView == null) {
            return;
        }
        Me me = Me.get();
        nameView.setText(me.name);
        companyView.setText(me.getCurrentCompanyName());
        // The photo URL goes through appendSpecParam with the value 180 before it is displayed.
        ImageLoaderUtils.displayDefaultPeopleImage(activity, ImageLoaderUtils.appendSpecParam(me.photoUrl, 180), avatarView);
    }

    public void onResume() {
        refreshUserInfo();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the profile request code counts, and resultCode is not checked, so returning from
        // the profile screen in any way refreshes the header.
        if (requestCode == REQUEST_PROFILE) {
            refreshUserInfo();
        }
    }

    public void onDestroy() {
        // Clearing the views makes later refreshUserInfo calls return at once.
        avatarView = null;
        nameView = null;
        companyView = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.me_header) {
            // This is started for a result so that onActivityResult refreshes the header after
            // edits.
            activity.startActivityForResult(new Intent(activity, SetProfileActivity.class), REQUEST_PROFILE);
        } else if (id == R.id.me_item_company) {
            ActivityIntentTools.openMyCompany(activity, true, false);
        } else if (id == R.id.me_item_file) {
            ActivityIntentTools.gotoActivity(activity, MyFileActivity.class);
        } else if (id == R.id.me_item_notify) {
            ActivityIntentTools.gotoActivity(activity, NewMsgNotifyActivity.class);
        } else if (id == R.id.me_item_setting) {
            ActivityIntentTools.gotoActivity(activity, GeneralSettingActivity.class);
        } else if (id == R.id.me_item_about) {
            ActivityIntentTools.gotoActivity(activity, AboutActivity.class);
        } else if (id == R.id.me_item_logout) {
            confirmLogout();
        }
    }

    private void confirmLogout() {
        // There is no title, and the cancel button has no listener. Only the confirm button acts.
        DialogUtils.showDialog(activity, null, activity.getString(R.string.me_logout_confirm),
                activity.getString(android.R.string.cancel), null,
                activity.getString(R.string.me_logout), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // Logout runs only after the user confirms.
                        RegisterFlowUtil.getInstance().logout(activity);
                    }
                });
    }
}
