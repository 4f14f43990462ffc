package com.melvenix.android.event;
import java.util.Map;

/**
 * Posted when pictures were edited: original path to edited path.
 */
public class ImageEditEvent {
    private final Map<String, String> editImageMap;

    public ImageEditEvent(Map<String, String> editImageMap) {
        this.editImageMap = editImageMap;
    }

    public Map<String, String> getEditImageMap() {
        return editImageMap;
    }
}
