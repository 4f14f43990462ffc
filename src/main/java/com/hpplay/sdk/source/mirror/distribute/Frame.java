/*
 * Holds one raw video frame's bytes and its presentation timestamp.
 */
package com.hpplay.sdk.source.mirror.distribute;

import java.nio.ByteBuffer;

public class Frame {
    public ByteBuffer data;
    public long timestamp;

    public Frame() {
    }
}
