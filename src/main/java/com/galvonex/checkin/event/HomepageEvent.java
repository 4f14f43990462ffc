/*
 * Event object carrying a RescueResult in its public homepageData field.
 */
package com.galvonex.checkin.event;

import com.galvonex.checkin.homepage.RescueResult;

public class HomepageEvent {
    public RescueResult homepageData;

    public HomepageEvent(RescueResult homepageData) {
        this.homepageData = homepageData;
    }
}
