package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

/**
 * The assistant session of the user: the greeting, the status text and the guide to show.
 */
public class SRobotUserModel implements IProguardKeeper {
        private String text;
    private String description;
    private SGuideBean guide;

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public SGuideBean getGuide() {
        return guide;
    }
}
