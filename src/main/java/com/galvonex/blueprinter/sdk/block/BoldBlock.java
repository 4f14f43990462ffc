/*
 * Prints its text and sub-blocks in bold by bracketing them with bold-on and bold-off commands;
 * the text goes out as GBK bytes.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

import java.io.UnsupportedEncodingException;

public class BoldBlock extends PrintBlock {
    @Override
    public boolean print(PrinterConnection out) {
        out.write(PrinterCommands.boldOn());
        if(content!=null){
            // If GBK is unsupported, the text is skipped but the sub-blocks still print.
            try {
                out.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }

        for (PrintBlock subBlock : subBlocks)
            subBlock.print(out);

        out.write(PrinterCommands.boldOff());
        return true;
    }
}
