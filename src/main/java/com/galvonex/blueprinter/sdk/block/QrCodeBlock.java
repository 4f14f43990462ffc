/*
 * Prints its content as a centered 320-dot QR image followed by a line feed. Null content prints
 * nothing, and a failed encoding leaves only the line feed.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

public class QrCodeBlock extends PrintBlock{
    @Override
    public boolean print(PrinterConnection out) {
        if(content != null) {
            out.write(PrinterCommands.encodeQrCode(content));
            out.write(PrinterCommands.lineFeed());
        }
        return true;
    }
}
