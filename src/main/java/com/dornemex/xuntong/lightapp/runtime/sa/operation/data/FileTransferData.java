/*
 * Holds the input and output file paths of a transfer, both set once by the constructor and kept
 * as public fields.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import com.galvonex.request.IProguardKeeper;

public class FileTransferData implements IProguardKeeper {

    public String inputFilePath;
    public String outputFilePath;

    public FileTransferData(String inputFilePath,
                            String outputFilePath){
        this.inputFilePath = inputFilePath;
        this.outputFilePath = outputFilePath;
    }

}
