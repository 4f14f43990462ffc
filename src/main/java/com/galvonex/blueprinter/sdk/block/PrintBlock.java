/*
 * Base node of a print tree. Each block holds optional text and an ordered list of child blocks,
 * and each subclass decides in print how to wrap them with printer commands.
 */
package com.galvonex.blueprinter.sdk.block;

import com.galvonex.blueprinter.sdk.PrinterConnection;

import java.util.LinkedList;
import java.util.List;

public abstract class PrintBlock {
    String content=null;
    boolean closed = false;
    PrintBlock parent = null;
    public abstract boolean print(PrinterConnection out);
    /**
     * Created in the constructor, so it is never null; children print in insertion order.
     */
    List<PrintBlock> subBlocks = null;
    public PrintBlock(){
        subBlocks = new LinkedList<>();
    }
    public void setClosed(boolean b){
        closed = b;
    }
    public void setContent(String str) {
        this.content = str;
    }

    public boolean addSubBlock(PrintBlock subBlock) {
        return this.subBlocks.add(subBlock);
    }

    public String toString() {
        return getClass().getSimpleName() + "{content='" + content + '\'' + ", closed=" + closed + ", subs="+ subBlocks +'}';
    }


}
