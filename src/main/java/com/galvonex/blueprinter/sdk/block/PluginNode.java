package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;

import java.io.UnsupportedEncodingException;

/**
 * Block of a &lt;PLUGIN&gt; tag: prints its text and its sub blocks as they are, with no formatting
 * of its own.
 */
public class PluginNode extends PrintBlock {
    @Override
    public boolean print(PrinterConnection out) {
        if (content != null) {
            try {
                out.write(content.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        for (PrintBlock subBlock : subBlocks)
            subBlock.print(out);
        return true;
    }
}
