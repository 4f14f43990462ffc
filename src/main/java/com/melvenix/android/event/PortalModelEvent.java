package com.melvenix.android.event;

import com.dornemex.eas.eclite.model.PortalModel;

/**
 * Posted when an app was added to (type 0) or removed from the user's apps.
 */
public class PortalModelEvent {
    private int type;
    private PortalModel portalModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PortalModel getPortalModel() {
        return portalModel;
    }

    public void setPortalModel(PortalModel portalModel) {
        this.portalModel = portalModel;
    }
}
