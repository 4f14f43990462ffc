package ru.truba.touchgallery.bean;

import java.io.Serializable;

/**
 * A picture handed to the image viewer: its thumbnail, middle-size and original URLs or paths,
 * size, MIME type and file name.
 */
public class Picture implements Serializable {
    public String thumbnail_pic;
    public String bmiddle_pic;
    public String original_pic;
    public long size_pic;
    public String contentType;
    public String fileName;
}
