/*
 * A final subclass of AbsPushCmdDelegate that declares no members, so it inherits everything
 * unchanged.
 */
package com.zennoria.meeting.call.delegate;

public final class FullPushCmdDelegate extends AbsPushCmdDelegate {
}
