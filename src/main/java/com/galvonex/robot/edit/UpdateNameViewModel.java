/*
 * Name editor view model for an existing robot, built through a factory that injects the robot
 * being edited. handleUpdate compares the submitted name with the robot's current one. A match
 * shows a success toast and publishes null without any request. A different name is sent to the
 * server, and on success it is written to GroupRobotCache, toasted and published. The loading
 * LiveData brackets the request, and handleUpdate always returns true, so the base class never
 * publishes the raw value.
 */
package com.galvonex.robot.edit;

import android.app.Application;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * Description：机器人名称[网络]更新ViewModel
 */
public class UpdateNameViewModel extends EditNameViewModel {

    private RobotCtoModel robotModel;


    public UpdateNameViewModel(Application application, RobotCtoModel robotCtoModel) {
        super(application);
        robotModel = robotCtoModel;
    }

    public static UpdateNameViewModel obtainForName(FragmentActivity activity, RobotCtoModel robotModel) {
        NameViewModelFactory factory = new NameViewModelFactory(activity.getApplication(), robotModel);
        // ViewModelProviders caches the instance per activity, so the factory, and the robot it
        // carries, only matters on first creation.
        return ViewModelProviders.of(activity, factory).get(UpdateNameViewModel.class);
    }

    @Override
    protected boolean handleUpdate(final String name) {
        // Exact comparison: "Bot " and "Bot" count as different, though the activity trims input
        // before it reaches here.
        if (TextUtils.equals(name, robotModel.getRobotName())) {
            ToastUtils2.showToast(getApplication(), R.string.group_robot_create_tip_update_success);
            getResultLiveData().setValue(null);
        } else {
            // The empty string shows the loading dialog in EditNameActivity, and onFinish sets it
            // back to null.
            getLoadingLiveData().setValue("");
            RobotConfigRequest.updateRobotName(robotModel.getRobotId(), name,
                    new ShareFileErrorCallback<String>() {
                        @Override
                        protected void onSuccess(String url) {
                            super.onSuccess(url);
                            //更新DB数据
                            GroupRobotCache.updateRobotName(robotModel.getGroupId(), robotModel.getRobotId(), name);
                            ToastUtils2.showToast(getApplication(), R.string.group_robot_create_tip_update_success);

                            // Setting the result makes EditNameActivity return the new name and
                            // finish.
                            getResultLiveData().setValue(name);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            getLoadingLiveData().setValue(null);
                        }
                    });
        }
        return true;
    }

    private static class NameViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private RobotCtoModel robotModel;

        private NameViewModelFactory(Application application, RobotCtoModel ctoModel) {
            super(application);
            this.application = application;
            robotModel = ctoModel;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds UpdateNameViewModel with the stored application
            // and robot.
            return (T) new UpdateNameViewModel(application, robotModel);
        }
    }
}
