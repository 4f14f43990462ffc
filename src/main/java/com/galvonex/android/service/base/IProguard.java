package com.galvonex.android.service.base;

/**
 * Marks classes whose names and members must survive code shrinking: they are made by name
 * (from the manifest or JSON) or filled by reflection.
 */
public interface IProguard {
}
