/*
 * Receives dispatched results: getType decides which results reach the listener, and onMessage
 * delivers each one.
 */
package com.dornemex.eas.eclite.dispatch;

import com.dornemex.eas.eclite.support.net.NetResponse;

/**
 * 消息轮询-结果监听
 */
public interface MessageListener {
    
    int getType();
    
    void onMessage(NetResponse response);
}
