/*
 * Holds one tag as an on/off flag: activate reports it added and remove reports it removed to the
 * listener on every call, even when the state does not change, so repeated calls notify
 * repeatedly.
 */
package com.galvonex.ecosystem.selection;

import com.galvonex.ecosystem.ui.main.EcoTagData;

public class TagActivation implements SelectionHandle {

    private boolean active;
    private EcoTagData ecoTagData;
    private SelectionBase.Listener listener;

    public TagActivation(EcoTagData ecoTagData, SelectionBase.Listener listener) {
        this.ecoTagData = ecoTagData;
        this.listener = listener;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void activate() {
        active = true;
        listener.onTagAdded(ecoTagData);
    }

    @Override
    public void remove() {
        active = false;
        listener.onTagRemoved(ecoTagData);
    }
}
