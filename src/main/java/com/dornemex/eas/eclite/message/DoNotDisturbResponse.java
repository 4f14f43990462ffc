package com.dornemex.eas.eclite.message;

/**
 * The reply to setting do-not-disturb hours: only whether it worked.
 */
public class DoNotDisturbResponse extends EmptyResponse {
}
