package com.galvonex.utils;

/**
 * Kinds of files, by extension (see FileTypeMap); each picks its own icon and opener.
 */
public enum YZJFileType {
    WORD, EXCEL, PPT, PDF, TEXT, ZIP, IMAGE, VIDEO, AUDIO, HTML, FOLDER, CAD, PS, AI, AE, SKETCH,
    AXURE, VISIO, FLASH, JAVA, KEYNOTE, NUMBERS, PAGES, CORELDRAW, _3DMAX, UNKNOWN;

    /**
     * The constant's name, which YZJFileType.valueOf turns back into the constant.
     */
    public String getValue() {
        return name();
    }
}
