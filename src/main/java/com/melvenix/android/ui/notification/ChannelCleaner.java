/*
 * Contract for deleting notification channels that are no longer in use.
 */
package com.melvenix.android.ui.notification;

interface ChannelCleaner {
    /**
     * 删除已失效的 Channel
     */
    void removeDeprecatedChannels();
}
