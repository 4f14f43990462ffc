package io.agora.rtm;

/**
 * Stand-in for Agora RTM's upload/download progress: bytes done of the total.
 */
public class RtmMediaOperationProgress {
    public long currentSize;
    public long totalSize;
}
