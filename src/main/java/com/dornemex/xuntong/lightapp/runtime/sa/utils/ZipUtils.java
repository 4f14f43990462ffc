/*
 * Packs the given files into one zip archive as flat entries named after each file, skipping null
 * array slots and overwriting zipFile.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void zipFiles(File[] file , File zipFile) throws Exception{
        ZipOutputStream zipo = null;
        FileInputStream fil = null;
        ZipEntry ze;
        int size = 1024;
        byte[] buf = new byte[size];
        int l;
        zipo = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
        for(File temp : file) {
            if(temp != null) {
                fil = new FileInputStream(temp);
                try {
                    ze = new ZipEntry(temp.getName());
                    zipo.putNextEntry(ze);
                } catch (ZipException e) {
                    ze = new ZipEntry("renamed_" + temp.getName());
                    zipo.putNextEntry(ze);
                }
                while ((l = fil.read(buf)) > 0) {
                    zipo.write(buf, 0, l);
                }
                zipo.closeEntry();
                fil.close();
            }
        }
        } finally {
            // Closes the last input stream even if a copy failed, then always closes the archive
            // stream, which also writes the zip's directory.
            try {
                if (fil != null) {
                    fil.close();
                }
            } finally {
                zipo.close();
            }
        }
    }
}
