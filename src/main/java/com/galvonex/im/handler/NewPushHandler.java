/*
 * Handles the newPush command through the push flow; its acknowledgements carry cmd newPush.
 */
package com.galvonex.im.handler;

public class NewPushHandler extends PushHandler {
    @Override
    public String getCmdName() {
        return "newPush";
    }
}
