/*
 * Right-aligns its GBK text and nested blocks, then writes left alignment (0) rather than any
 * alignment an enclosing block had set.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

import java.io.UnsupportedEncodingException;

public class RightAlignBlock extends PrintBlock{
    @Override
    public boolean print(PrinterConnection out) {
        out.write(PrinterCommands.setAlignment(2));
        // An unsupported-encoding error drops only the text; the children still print.
        if(content!=null){
            try {
                out.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {}
        }

        for (PrintBlock subBlock : subBlocks)
            subBlock.print(out);
        out.write(PrinterCommands.setAlignment(0));
        return true;
    }
}
