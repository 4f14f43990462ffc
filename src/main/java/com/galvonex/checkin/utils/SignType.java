package com.galvonex.checkin.utils;

/**
 * Kind of a sign request, as the sign log names it.
 */
public enum SignType {
    sign_in,
    sign_out,
    sign_intelligent
}
