/*
 * Maps lower-case file extensions, given without the dot, to YZJFileType categories; the table is
 * built once in the static initializer. getFileType lower-cases its input and looks it up, and
 * falls back to UNKNOWN for empty or unlisted extensions. So "ZIP" gives the zip category, while
 * ".zip" and "tar.gz" both give UNKNOWN because they are not keys. Several extensions share one
 * category, for example csv with xls and xlsx.
 */
package com.galvonex.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileTypeMap{

    /**
     * Holds each category's getValue() string rather than the constant itself. Only add writes to
     * it, and add is called only during class initialization.
     */
    private static final Map<String, String> extensionTypes = new HashMap<>();

    static {
        //压缩文件
        add("zip",YZJFileType.ZIP.getValue());
        add("rar",YZJFileType.ZIP.getValue());
        add("7z",YZJFileType.ZIP.getValue());
        add("tar",YZJFileType.ZIP.getValue());
        add("gz",YZJFileType.ZIP.getValue());
        add("bz2",YZJFileType.ZIP.getValue());
        //图片文件
        add("png",YZJFileType.IMAGE.getValue());
        add("jpeg",YZJFileType.IMAGE.getValue());
        add("jpg",YZJFileType.IMAGE.getValue());
        add("bmp",YZJFileType.IMAGE.getValue());
        add("gif",YZJFileType.IMAGE.getValue());
        add("webp",YZJFileType.IMAGE.getValue());
        add("heif",YZJFileType.IMAGE.getValue());
        add("heic",YZJFileType.IMAGE.getValue());
        //PS文件
        add("psd",YZJFileType.PS.getValue());
        add("psb",YZJFileType.PS.getValue());
        //视频文件
        add("mpg",YZJFileType.VIDEO.getValue());
        add("mp4",YZJFileType.VIDEO.getValue());
        add("mpeg",YZJFileType.VIDEO.getValue());
        add("mov",YZJFileType.VIDEO.getValue());
        add("avi",YZJFileType.VIDEO.getValue());
        add("wmv",YZJFileType.VIDEO.getValue());
        add("mkv",YZJFileType.VIDEO.getValue());
        add("rmvb",YZJFileType.VIDEO.getValue());
        add("mts",YZJFileType.VIDEO.getValue());
        add("flv",YZJFileType.VIDEO.getValue());
        add("rm",YZJFileType.VIDEO.getValue());
        add("amv",YZJFileType.VIDEO.getValue());
        //音频文件
        add("mp3",YZJFileType.AUDIO.getValue());
        add("wav",YZJFileType.AUDIO.getValue());
        add("m4a",YZJFileType.AUDIO.getValue());
        add("wma",YZJFileType.AUDIO.getValue());
        add("ape",YZJFileType.AUDIO.getValue());
        add("aac",YZJFileType.AUDIO.getValue());
        add("amr",YZJFileType.AUDIO.getValue());
        add("ogg",YZJFileType.AUDIO.getValue());
        add("cda",YZJFileType.AUDIO.getValue());
        add("flac",YZJFileType.AUDIO.getValue());
        add("caf",YZJFileType.AUDIO.getValue());
        //word文件
        add("doc",YZJFileType.WORD.getValue());
        add("docx",YZJFileType.WORD.getValue());
        //Excel文件
        add("xls",YZJFileType.EXCEL.getValue());
        add("xlsx",YZJFileType.EXCEL.getValue());
        //excel csv 表格特殊情况添加
        add("csv",YZJFileType.EXCEL.getValue());
        //PPT文件
        add("ppt",YZJFileType.PPT.getValue());
        add("pptx",YZJFileType.PPT.getValue());
        //PDF文件
        add("pdf",YZJFileType.PDF.getValue());
        // PDF 版式
        add("ofd",YZJFileType.PDF.getValue());
        //Text文件
        add("txt",YZJFileType.TEXT.getValue());
        //numbers 文件
        add("numbers",YZJFileType.NUMBERS.getValue());
        //pages 文件
        add("pages",YZJFileType.PAGES.getValue());
        //keynote 文件
        add("keynote",YZJFileType.KEYNOTE.getValue());
        //sketch 文件
        add("sketch",YZJFileType.SKETCH.getValue());
        //rp 文件
        add("rp",YZJFileType.AXURE.getValue());
        //html 文件
        add("html",YZJFileType.HTML.getValue());
        //dwg dxf 文件
        add("dwg",YZJFileType.CAD.getValue());
        add("dxf",YZJFileType.CAD.getValue());
        add("dwt",YZJFileType.CAD.getValue());
        //cdr 文件
        add("cdr",YZJFileType.CORELDRAW.getValue());
        //vsd
        add("vsd",YZJFileType.VISIO.getValue());
        //flash
        add("swf",YZJFileType.FLASH.getValue());
        add("fla",YZJFileType.FLASH.getValue());
        //jav文件
        add("java",YZJFileType.JAVA.getValue());
        add("javac",YZJFileType.JAVA.getValue());
        // ae 文件
        add("aep",YZJFileType.AE.getValue());
        // ai 文件
        add("ai",YZJFileType.AI.getValue());
        add("ait",YZJFileType.AI.getValue());
        // 3Dmax
        add("max",YZJFileType._3DMAX.getValue());
        // 文件夹
        add("folder",YZJFileType.FOLDER.getValue());
    }

    /**
     * Expects the extension without a leading dot. Null or empty input returns UNKNOWN, as does
     * any extension missing from the table, such as "docm".
     */
    public static YZJFileType getFileType(String extension) {
        if (TextUtils.isEmpty(extension)) {
            return YZJFileType.UNKNOWN;
        }
        extension = extension.toLowerCase(Locale.ROOT);
        String type = extensionTypes.get(extension);
        if (type == null || type.isEmpty())
            return YZJFileType.UNKNOWN;

        // The stored string is turned back into a category through YZJFileType.valueOf, so each
        // value registered through add must be one that valueOf accepts.
        return YZJFileType.valueOf(type);
    }

    private static void add(String extension, String type) {
        // The first registration of an extension wins, and a later add with the same key is
        // ignored rather than overwriting it.
        if (!extensionTypes.containsKey(extension))
            extensionTypes.put(extension, type);

    }
}
