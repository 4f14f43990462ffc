/*
 * View model for the name editor in create mode. It keeps the base submit flow, so a non-empty
 * name is returned unchanged, and supplies the "enter a name" tip for empty input. obtainName
 * returns the activity-scoped instance.
 */
package com.galvonex.robot.edit;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

/**
 * Description：机器人名称编辑ViewModel
 */
public class EditNameViewModel extends AbsRobotEditViewModel {
    public EditNameViewModel(Application application) {
        super(application);
    }

    public static EditNameViewModel obtainName(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(EditNameViewModel.class);
    }

    @Override
    protected String getEmptyTip() {
        return ResourceUtils.getString2(R.string.group_robot_tip_input_name);
    }
}
