/*
 * Returns the given percent unchanged, with no clamping or range check.
 */
package com.download.speed;

public class IdentityMapper {
    
    public int identity(int percent) {
        return percent;
    }
}
