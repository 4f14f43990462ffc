package com.galvonex.robot.setting;

import android.app.Application;

import com.galvonex.robot.abs.AbsRobotViewModel;
import com.galvonex.robot.abs.RobotListCallback;
import com.galvonex.robot.request.RobotConfigRequest;
import com.galvonex.robot.request.bean.RobotCtoModel;

/**
 * View model of a robot's settings: the robot and its group, with its name and description
 * published for the screen, and refreshed from the server.
 */
public class RobotSettingViewModel extends AbsRobotViewModel {

    private RobotCtoModel robotModel;
    private String groupId;

    public RobotSettingViewModel(Application application) {
        super(application);
    }

    public void setModelAndGroup(RobotCtoModel robotModel, String groupId) {
        this.robotModel = robotModel;
        this.groupId = groupId;
        nameData.setValue(robotModel.getRobotName());
        descData.setValue(robotModel.getRobotDesc());
    }

    public RobotCtoModel getRobotModel() {
        return robotModel;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Loads the robot again; its first copy in the reply replaces the one held here.
     */
    public void refresh() {
        if (robotModel == null) {
            return;
        }
        RobotConfigRequest.getRobotById(robotModel.getRobotId(), new RobotListCallback(groupId) {
            @Override
            protected void onFirstRobot(RobotCtoModel robot) {
                robotModel = robot;
                nameData.setValue(robot.getRobotName());
                descData.setValue(robot.getRobotDesc());
            }
        });
    }
}
