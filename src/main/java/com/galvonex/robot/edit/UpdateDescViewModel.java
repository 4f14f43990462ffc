/*
 * Description editor view model for an existing robot. It keeps the robot passed at construction
 * and overrides handleUpdate to skip the request when the text is unchanged, or otherwise send it
 * to the server. A successful update rewrites the description in GroupRobotCache, shows a success
 * toast and publishes the new text. An unchanged text shows the same toast and publishes null.
 * handleUpdate always returns true, so the base submit never publishes the value itself.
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
 * Description：机器人简介[网络]更新ViewModel
 */
public class UpdateDescViewModel extends EditDescViewModel {
    private RobotCtoModel robotModel;

    public UpdateDescViewModel(Application application, RobotCtoModel robotCtoModel) {
        super(application);
        robotModel = robotCtoModel;
    }

    /**
     * The factory is only used when the activity holds no instance yet. After a configuration
     * change the stored instance, with its original robot, is returned.
     */
    public static UpdateDescViewModel obtainForDesc(FragmentActivity activity, RobotCtoModel robotModel) {
        DescViewModelFactory factory = new DescViewModelFactory(activity.getApplication(), robotModel);
        return ViewModelProviders.of(activity, factory).get(UpdateDescViewModel.class);
    }


    @Override
    protected boolean handleUpdate(final String desc) {
        // Compared against the description the page opened with. Submitting "Daily report"
        // unchanged sends no request and still reports success.
        if (TextUtils.equals(desc, robotModel.getRobotDesc())) {
            ToastUtils2.showToast(getApplication(), R.string.group_robot_create_tip_update_success);
            getResultLiveData().setValue(null);
        } else {
            // Shows the loading dialog until onFinish clears it. The result is only set in
            // onSuccess, so without a success the page stays open.
            getLoadingLiveData().setValue("");
            RobotConfigRequest.updateRobotDesc(robotModel.getRobotId(), desc, new ShareFileErrorCallback<String>() {
                @Override
                protected void onSuccess(String url) {
                    super.onSuccess(url);
                    //更新DB数据
                    GroupRobotCache.updateRobotDesc(robotModel.getGroupId(), robotModel.getRobotId(), desc);
                    ToastUtils2.showToast(getApplication(), R.string.group_robot_create_tip_update_success);

                    getResultLiveData().setValue(desc);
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

    private static class DescViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private RobotCtoModel robotModel;

        private DescViewModelFactory(Application application, RobotCtoModel ctoModel) {
            super(application);
            this.application = application;
            robotModel = ctoModel;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Ignores modelClass and always builds UpdateDescViewModel with the stored application
            // and robot.
            return (T) new UpdateDescViewModel(application, robotModel);
        }
    }
}
