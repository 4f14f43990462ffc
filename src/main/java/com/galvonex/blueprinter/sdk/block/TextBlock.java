/*
 * Leaf block that writes its fixed text as GBK bytes and is created already closed.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;

public class TextBlock extends PrintBlock{
    public TextBlock(String content) {
        super();
        this.content = content;
        this.closed = true;
    }

    @Override
    public boolean print(PrinterConnection out) {
        if(content!=null) {
            try {
                // Only this block returns the write result; an encoding error or null content
                // yields true.
                return out.write(content.getBytes("GBK"));
            } catch (Exception e) {
            }
        }
        return true;
    }
}
