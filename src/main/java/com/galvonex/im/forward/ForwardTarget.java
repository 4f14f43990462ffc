package com.galvonex.im.forward;

/**
 * A chat that messages can be forwarded to: a group or a person. A fake target stands for a chat
 * that does not exist yet.
 */
public interface ForwardTarget {

    String getPhotoUrl();

    String getTargetId();

    boolean isFake();
}
