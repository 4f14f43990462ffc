package com.attosoft.imagechoose.compat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the image-chooser compat classes (com.attosoft.imagechoose), which no registry
 * serves: names an image's file by the MD5 of its uri, in hex; an empty uri gets an empty name.
 */
public class DefaultImageChooserCompat implements ImageChooserCompat {

    @Override
    public String getCacheFileName(String imageUri) {
        if (imageUri == null || imageUri.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(imageUri.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(imageUri.hashCode());
        }
    }
}
