package com.galvonex.android.service.base;

/**
 * A service that {@link ServiceLocator} hands out by name.
 */
public interface IYzjService extends IProguard {
}
