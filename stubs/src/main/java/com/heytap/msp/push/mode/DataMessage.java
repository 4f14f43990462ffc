package com.heytap.msp.push.mode;

/**
 * Stand-in for the OPPO (Heytap) push SDK's data message. The push service is absent here, so the
 * app receives none.
 */
public class DataMessage {
}
