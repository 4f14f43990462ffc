package com.melvenix.android.data.entity;

import java.util.List;

/**
 * The config file of an emoticon package: {"emoticon": [...]}.
 */
public class Emoticons {
    public List<Emoticon> emoticon;
}
