/*
 * Contract to request audio focus, reporting whether it was granted, and to release it.
 */
package com.galvonex.audio;

public interface AudioFocusController {
    boolean requestFocus();
    void release();
}
