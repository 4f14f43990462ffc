/*
 * Prints its GBK text and sub-blocks at font size 1, which setFontSize maps to doubled width and
 * height, then returns to normal size.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

import java.io.UnsupportedEncodingException;

public class TextSizeBlock extends PrintBlock{
    @Override
    public boolean print(PrinterConnection out) {
        out.write(PrinterCommands.setFontSize(1));
        if(content != null) {
            try {
                out.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        for (PrintBlock subBlock : subBlocks)
            subBlock.print(out);

        // Size 0 maps to the normal character size.
        out.write(PrinterCommands.setFontSize(0));
        return true;
    }
}
