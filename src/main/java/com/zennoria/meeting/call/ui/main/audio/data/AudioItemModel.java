/*
 * Marker type for every grid entry, member tile or stub row alike.
 */
package com.zennoria.meeting.call.ui.main.audio.data;

public interface AudioItemModel {
}
