package com.melvenix.android.event;
import java.util.Map;

/**
 * Posted when pictures were edited in the preview: original path to edited path.
 */
public class EditImageMapEvent {
    private final Map<String, String> editImageMap;

    public EditImageMapEvent(Map<String, String> editImageMap) {
        this.editImageMap = editImageMap;
    }

    public Map<String, String> getEditImageMap() {
        return editImageMap;
    }
}
