package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

/**
 * Leaf block: prints one LF and ignores content and sub blocks. It returns the write result,
 * unlike the container blocks other than PluginNode.
 */
public class LineFeedBlock extends PrintBlock{
    public LineFeedBlock() {
        super();
        closed = true;
    }

    @Override
    public boolean print(PrinterConnection out) {
        return out.write(PrinterCommands.lineFeed());
    }
}
