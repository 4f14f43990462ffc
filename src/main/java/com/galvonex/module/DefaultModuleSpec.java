/*
 * ModuleSpec implementation that declares no members of its own.
 */
package com.galvonex.module;

import com.galvonex.module.sdk.extra.ModuleSpec;

public class DefaultModuleSpec implements ModuleSpec {
}
