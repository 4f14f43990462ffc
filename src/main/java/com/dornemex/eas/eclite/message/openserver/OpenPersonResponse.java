package com.dornemex.eas.eclite.message.openserver;

/**
 * The person found by openId; getPersonDetail gives it, or null.
 */
public class OpenPersonResponse extends PersonInfoResponse {
}
