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
        boolean ok = true;
        if (content != null) {
            try {
                if (!out.write(content.getBytes("GBK")))
                    ok = false;
            } catch (UnsupportedEncodingException e) {
                ok = false;
            }
        }
        for (PrintBlock subBlock : subBlocks)
            if (!subBlock.print(out))
                ok = false;
        return ok;
    }
}
