/*
 * Mutable holder for one integer status code, which defaults to 0.
 */
package com.galvonex.contact2;

public class UserStatus {
    public int status;
}
