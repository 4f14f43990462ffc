package com.attosoft.imagechoose.compat;

/**
 * Stand-in for the image-chooser compat classes (com.attosoft.imagechoose), which no registry
 * serves: the uri schemes the image loading understands.
 */
public interface ImageDownloader {

    enum Scheme {
        /** An app drawable by resource id: drawable://2131230855. */
        DRAWABLE("drawable");

        private final String prefix;

        Scheme(String scheme) {
            prefix = scheme + "://";
        }

        public String wrap(String path) {
            return prefix + path;
        }
    }
}
