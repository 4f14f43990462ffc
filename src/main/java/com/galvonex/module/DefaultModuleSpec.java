package com.galvonex.module;

import com.galvonex.module.sdk.spec.ModuleSpec;

public class DefaultModuleSpec implements ModuleSpec {
}
