package com.galvonex.robot.abs;

import com.melvenix.android.dao.GroupRobotCache;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.robot.request.bean.RobotCtoModel;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Handles a robot-list response for one group by passing it to the error-toast base and then
 * caching and reporting the first robot. Subclasses supply onFirstRobot; an empty or null list
 * triggers neither the cache write nor the hook.
 */
public abstract class RobotListCallback extends ErrorToastCallback {

    private String groupId;

    public RobotListCallback(String groupId) {
        this.groupId = groupId;
    }

    @Override
    protected void onSuccess(Object result) {
        handleRobots((List<RobotCtoModel>) result);
    }

    protected void handleRobots(List<RobotCtoModel> models) {
        // The base success handling runs before anything else, whether or not the list is empty.
        super.onSuccess(models);
        if (CollectionUtils.isNotEmpty(models)) {
            RobotCtoModel robot = models.get(0);
            // Only the first robot is cached under this group, and the cache is updated before the
            // subclass hook runs.
            GroupRobotCache.updateRobot(groupId, robot);
            onFirstRobot(robot);
        }
    }

    protected abstract void onFirstRobot(RobotCtoModel robot);

}
