package com.galvonex.location.base;

/**
 * Marker interface with no members.
 */
public interface IProguardKeeper {
}
