/*
 * Declares an empty interface that only inherits the members of BaseEvent.
 */
package com.galvonex.ui.presenter;

import com.melvenix.android.base.BaseEvent;

public interface AppPresenter extends BaseEvent {

}
