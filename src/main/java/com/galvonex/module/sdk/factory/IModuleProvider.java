package com.galvonex.module.sdk.factory;

import com.galvonex.module.sdk.ModuleDefinition;

import java.util.List;

/**
 * Needs an accessible no-arg constructor, because ModuleManager creates it reflectively from
 * manifest meta-data.
 */
public interface IModuleProvider {
    List<ModuleDefinition> manifestOf();

    /**
     * Makes the definition of a module on first request, for providers that list none up front.
     */
    default ModuleFactory of() {
        return null;
    }
}
