/*
 * Holds the robot and group shown by RobotInfoActivity and pushes changes to it through two
 * LiveData fields. The robot field is replaced either by a server refresh or by a model returned
 * from the settings screen, and each replacement is posted to robotLiveData. A removal result
 * posts true to removedLiveData. setRobotAndGroup must run before refresh, because refresh reads
 * the robot id.
 */
package com.galvonex.robot.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.robot.abs.RobotListCallback;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * Description：机器人信息页面
 */
public class RobotInfoViewModel extends AndroidViewModel {

    private MutableLiveData<RobotCtoModel> robotLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> removedLiveData = new MutableLiveData<>();

    private RobotCtoModel robot;
    private String groupId;

    /**
     * Returns the instance the ViewModel provider keeps for this activity, creating it on the
     * first call.
     */
    public static RobotInfoViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(RobotInfoViewModel.class);
    }

    public RobotInfoViewModel(Application application) {
        super(application);
    }

    public void setRobotAndGroup(RobotCtoModel robot, String groupId) {
        this.robot = robot;
        this.groupId = groupId;
    }

    public MutableLiveData<Boolean> getRemovedLiveData() {
        return removedLiveData;
    }

    public MutableLiveData<RobotCtoModel> getRobotLiveData() {
        return robotLiveData;
    }

    public RobotCtoModel getRobot() {
        return robot;
    }

    public String getGroupId() {
        return groupId;
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, and results that carry no data Intent, are ignored.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        // This must match the request code RobotInfoActivity passes when it starts the settings
        // screen.
        if (12345 == requestCode) {
            // A removal wins over any returned model. Without either extra, nothing changes.
            boolean isDeleted = data.getBooleanExtra("REMOVE", false);
            if (isDeleted) {
                removedLiveData.setValue(true);
            } else if (data.hasExtra("CTO_MODEL")) {
                this.robot = (RobotCtoModel) data.getSerializableExtra("CTO_MODEL");
                this.robotLiveData.setValue(robot);
            }
        }
    }

    public void refresh() {
        // Requests a single robot by id. The reply arrives asynchronously and changes state only
        // when onFirstRobot is called with a robot.
        RobotConfigRequest.getRobotById(this.robot.getRobotId(), new RobotListCallback(groupId) {
            @Override
            protected void onFirstRobot(RobotCtoModel robot) {
                RobotInfoViewModel.this.robot = robot;
                RobotInfoViewModel.this.robotLiveData.setValue(RobotInfoViewModel.this.robot);
            }
        });
    }

    public String getCreatorName(String robotCreateUserId) {
        final PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(robotCreateUserId);
        // Reads only the local person cache, so an uncached creator gives "" and no lookup is
        // made.
        return personDetail != null ? personDetail.name : "";
    }
}
