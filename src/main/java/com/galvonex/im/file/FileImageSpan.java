/*
 * An ImageSpan that carries a file id and an integer type alongside its drawable, so code that
 * finds the span in text can read them back through the getters.
 */
package com.galvonex.im.file;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class FileImageSpan extends ImageSpan {

    private String fileId;
    private int type;

    public FileImageSpan(Drawable drawable, String fileId, int type) {
        super(drawable);
        this.fileId = fileId;
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public int getType() {
        return type;
    }
}
