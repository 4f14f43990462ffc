/*
 * Holds the package list read from the emoticon index file.
 */
package com.melvenix.android.data.entity;

import java.util.List;

/**
 * assets/default_emoji/epkgs.json: {"epkgs": [...]}.
 */
public class EmoticonPkgs {
    public List<EmoticonPkg> epkgs;
}
