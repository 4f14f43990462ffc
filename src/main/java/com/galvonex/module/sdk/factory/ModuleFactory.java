/*
 * Builds a ModuleDefinition on demand for a requested module name, used by
 * ModuleManager.getModule.
 */
package com.galvonex.module.sdk.factory;

import com.galvonex.module.sdk.ModuleDefinition;

public interface ModuleFactory {
    ModuleDefinition create(String type);
}
