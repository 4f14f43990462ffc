/*
 * View model behind the create-robot screen. submitRobot checks that a name and description were
 * entered, uploads the avatar file if one exists, then sends the create request with the resulting
 * avatar URL or null. On success it publishes the server response through createResult, which the
 * activity observes. It then writes a local RobotCtoModel for the group into GroupRobotCache on
 * the database executor. The name, description, avatar and uploadTipData LiveData come from
 * AbsRobotViewModel.
 */
package com.galvonex.robot.create;

import android.app.Application;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.GroupRobotCache;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCreateCtoModel;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.io.File;
import java.util.Collections;

/**
 * Description：群机器人创建ViewModel
 */
public class RobotCreateViewModel extends AbsRobotViewModel {

    /**
     * Holds the server's create response. Setting it is what makes the activity report success and
     * close.
     */
    private MutableLiveData<RobotCreateCtoModel> createResult = new MutableLiveData<>();

    public RobotCreateViewModel(Application application) {
        super(application);
    }

    private void createRobot(String groupId, String name, String avatarUrl, String desc) {
        // Reset to null in onFinish, so the empty string marks a create request in progress.
        uploadTipData.setValue("");
        RobotConfigRequest.createRobot(groupId, name, avatarUrl, desc, 0,
                new ErrorToastCallback<RobotCreateCtoModel>() {
                    @Override
                    protected void onSuccess(RobotCreateCtoModel createCtoModel) {
                        super.onSuccess(createCtoModel);

                        // 埋点
                        AnalyticsUtils.reportRobotCreate(0);
                        // Published before the cache write is queued, so the activity may already
                        // be closing when the robot is stored locally.
                        createResult.setValue(createCtoModel);
                        // The local record combines the submitted name, avatar URL and description
                        // with the creator id, webhook and robot id from the response. The
                        // remaining fields are fixed constants.
                        RobotCtoModel robotCtoModel = new RobotCtoModel();
                        robotCtoModel.robotName = name;
                        robotCtoModel.robotImg = avatarUrl;
                        robotCtoModel.robotDesc = desc;
                        robotCtoModel.bizType = 0;
                        robotCtoModel.createUserId = createCtoModel.getCreateUserId();
                        robotCtoModel.fullWebhook = createCtoModel.getFullWebhook();
                        robotCtoModel.robotId = createCtoModel.getRobotId();
                        robotCtoModel.groupId = groupId;
                        robotCtoModel.softDel = 0;
                        robotCtoModel.status = 1;
                        robotCtoModel.type = 2;
                        // The cache write is handed to the database executor instead of running
                        // inside this callback, and its outcome is not reported back.
                        IMExecutors.getDbExecutor().submit(new Runnable() {
                            @Override
                            public void run() {
                                GroupRobotCache.saveRobots(groupId, Collections.singletonList(robotCtoModel));
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends the in-progress state set at the start of createRobot.
                        uploadTipData.setValue(null);
                    }
                });
    }

    /**
     * ViewModelProviders returns the same instance for one activity across configuration changes,
     * so the entered form data survives rotation.
     */
    public static RobotCreateViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotCreateViewModel.class);
    }

    MutableLiveData<RobotCreateCtoModel> getCreateResult() {
        return createResult;
    }

    /**
     * Validation stops at the first empty field. With name "Bot" and an empty description, only
     * the description tip appears and no request is sent.
     */
    void submitRobot(final String groupId) {
        String name = nameData.getValue();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showToast(getApplication(), R.string.group_robot_tip_input_name);
            return;
        }

        String desc = descData.getValue();
        if (TextUtils.isEmpty(desc)) {
            ToastUtils2.showToast(getApplication(), R.string.group_robot_tip_input_desc);
            return;
        }

        File file = getAvatarData().getValue();
        // A null or missing avatar file skips the upload and creates the robot with a null avatar
        // URL. Otherwise creation waits for the upload callback and uses the URL it returns.
        if (file != null && file.exists()) {
            uploadAvatar(file.getPath(), new UploadCallback() {
                @Override
                public void onUploaded(String avatarUrl) {
                    createRobot(groupId, name, avatarUrl, desc);
                }
            });
        } else {
            createRobot(groupId, name, null, desc);
        }
    }
}
