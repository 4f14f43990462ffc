/*
 * Centers its GBK text and nested blocks, then writes left alignment (0), regardless of any
 * alignment an enclosing block had set.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

import java.io.UnsupportedEncodingException;

public class CenterAlignBlock extends PrintBlock{
    @Override
    public boolean print(PrinterConnection out) {
        out.write(PrinterCommands.setAlignment(1));
        if(content!=null){
            try {
                out.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {}
        }

        for (PrintBlock subBlock : subBlocks)
            subBlock.print(out);
        out.write(PrinterCommands.setAlignment(0));
        // Always true: the write results of this block and its children are ignored.
        return true;
    }
}
