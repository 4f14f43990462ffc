package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity;

import java.util.Map;

/**
 * The stored hybrid app items, by app id.
 */
public class HybridSP {
    public Map<String, HybridSpItem> mAppInfoMap;
}
