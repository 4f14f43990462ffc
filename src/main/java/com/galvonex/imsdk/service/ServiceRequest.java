/*
 * One unit of work for ServiceStub's queues: a callback plus either request properties (a
 * synchronous request to run) or serialized result bytes to deliver. Each constructor sets exactly
 * one of these and leaves the other null.
 */
package com.galvonex.imsdk.service;

import android.os.Bundle;

import com.galvonex.imsdk.IRemoteTask;

public class ServiceRequest {
    private byte[] payload;
    private IRemoteTask callback;
    private Bundle properties;

    /**
     * Used for queued synchronous requests; payload stays null.
     */
    public ServiceRequest(IRemoteTask callback, Bundle properties) {
        this.callback = callback;
        this.properties = properties;
    }

    /**
     * Used for results bound for SendThread; properties stays null.
     */
    public ServiceRequest(IRemoteTask callback, byte[] data) {
        this.callback = callback;
        this.payload = data;
    }

    public byte[] getPayload() {
        return payload;
    }

    public IRemoteTask getCallback() {
        return callback;
    }

    public Bundle getProperties() {
        return properties;
    }
}
