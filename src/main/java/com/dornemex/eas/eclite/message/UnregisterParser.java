package com.dornemex.eas.eclite.message;

/**
 * The reply to removing the device's push token: only whether it worked.
 */
public class UnregisterParser extends EmptyResponse {
}
