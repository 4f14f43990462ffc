package com.melvenix.android.data.entity;

/**
 * One emoticon of a package's config file: its still picture, its animated picture, its file id
 * on the server, its text and name. Field names are the JSON keys.
 */
public class Emoticon {
    public String static_picture;
    public String gif;
    public String file_id;
    public String info;
    public String name;
}
