package com.dornemex.xuntong.lightapp.runtime.sa.utils;

/**
 * Names of files given by their paths.
 */
public class FileNameUtils {

    /**
     * @return the part of the path after its last separator, or null for a null path
     */
    public static String getName(String path) {
        if (path == null) return null;
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
    }
}
