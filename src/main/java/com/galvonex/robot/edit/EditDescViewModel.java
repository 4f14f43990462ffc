/*
 * View model for the description editor in create mode. It keeps the base submit flow, so a
 * non-empty description is returned unchanged, and supplies the "enter a description" tip for
 * empty input. obtainDesc returns the activity-scoped instance.
 */
package com.galvonex.robot.edit;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

/**
 * Description：机器人简介编辑ViewModel
 */
public class EditDescViewModel extends AbsRobotEditViewModel {
    public EditDescViewModel(Application application) {
        super(application);
    }

    public static EditDescViewModel obtainDesc(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(EditDescViewModel.class);
    }

    @Override
    protected String getEmptyTip() {
        return ResourceUtils.getString2(R.string.group_robot_tip_input_desc);
    }
}
