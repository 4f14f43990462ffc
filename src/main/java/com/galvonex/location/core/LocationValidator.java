/*
 * Checks a converted fix in order: basic validity, age, accuracy, then permissions. It returns 5
 * invalid, 3 stale, 4 inaccurate, 2 for a permission or service check, and 1 when the fix passes.
 * Any fix that passes the first check becomes the current location, but only a fix returning 1 is
 * cached as the last valid one.
 */
package com.galvonex.location.core;

import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;

/**
 * 定位结果校验器
 * 负责验证定位结果的有效性，管理有效定位的缓存
 */
public class LocationValidator {
    private static final long MAX_LOCATION_AGE = 5 * 60 * 1000L;
    private static final long VALID_DURATION = 10 * 1000L;
    private static final float MAX_ACCURACY = 1000.0f;

    private YZJLocation lastValidLocation;


    private YZJLocation currentLocation;

    /**
     * 检查是否需要进行全局定位权限检测
     * @param config 定位配置，可为 null
     * @return true 表示需要检测全局定位权限，false 表示不需要
     */
    private boolean shouldCheckGlobalPerm(LocationConfig config) {
        return config != null && config.isCheckGlobalLocPerm();
    }

    /**
     * 校验定位结果
     *
     * @param location 待校验的定位结果
     * @param config   定位配置，可为 null
     * @return 校验结果状态码
     */
    public int validate(YZJLocation location, LocationConfig config) {
        if (!LocationHelper.isValidLocation(location)) {
            return 5;
        }
        this.currentLocation = location;

        long currentTime = System.currentTimeMillis();
        long locationTime = location.getTime();
        float accuracy = location.getAccuracy();

        // 校验时间戳
        if (locationTime > 0 && Math.abs(locationTime - currentTime) > MAX_LOCATION_AGE) {
            return 3;
        }

        // 校验精度
        if (accuracy >= MAX_ACCURACY) {
            return 4;
        }

        //如果在配置里面设置了需要检测全局定位，则需要判断下
        if (shouldCheckGlobalPerm(config) && !LocationHelper.isLocationAvailable()) {
            return 2;
        }

        // This permission check runs whatever the config says, after the optional global check.
        if (!LocationHelper.hasLocationPermission()) {
            return 2;
        }

        // 验证通过，缓存这个有效定位
        lastValidLocation = location;
        return 1;
    }

    /**
     * 获取上次有效定位（10 秒内）
     */
    public YZJLocation getLastValidLocation() {
        // A cached fix whose time is 0 is never returned here, because its age is the whole clock
        // value.
        if (lastValidLocation != null &&
                System.currentTimeMillis() - lastValidLocation.getTime() <= VALID_DURATION) {
            return lastValidLocation;
        }
        return null;
    }

    /**
     * 获取上次定位数据
     */
    public YZJLocation getCurrentLocation() {
        return currentLocation;
    }
}
