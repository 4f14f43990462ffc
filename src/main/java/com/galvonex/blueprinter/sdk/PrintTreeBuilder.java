/*
 * Turns the parser's token list into a list of top-level print blocks, nesting them with a stack
 * of open tags. Text and line breaks join the innermost open block or the top level. An opening
 * tag pushes a block. A closing tag pops the innermost one, marks it closed and attaches it to its
 * parent or to the top level. Unmatched closing tags and tags left open at the end raise
 * UnsafeSyntaxException.
 */
package com.galvonex.blueprinter.sdk;

import com.galvonex.blueprinter.sdk.block.BoldBlock;
import com.galvonex.blueprinter.sdk.block.CenterAlignBlock;
import com.galvonex.blueprinter.sdk.block.LineFeedBlock;
import com.galvonex.blueprinter.sdk.block.PluginNode;
import com.galvonex.blueprinter.sdk.block.PrintBlock;
import com.galvonex.blueprinter.sdk.block.QrCodeBlock;
import com.galvonex.blueprinter.sdk.block.RightAlignBlock;
import com.galvonex.blueprinter.sdk.block.TextBlock;
import com.galvonex.blueprinter.sdk.block.TextSizeBlock;

import java.util.LinkedList;
import java.util.List;

public class PrintTreeBuilder {

    /**
     * The head of the list is the innermost open block; push, peek and peekFirst all act on the
     * head. The stack is a field, so calls on one builder share it.
     */
    private LinkedList<PrintBlock> nodeStack = new LinkedList<PrintBlock>();

    public List<PrintBlock> buildTree(List<MarkupToken> tokens) throws UnsafeSyntaxException {
        List<PrintBlock> printBlocks = new LinkedList<PrintBlock>();

        PrintBlock printBlock;
        // A null token list yields an empty result.
        if (tokens != null) {
            for (MarkupToken token : tokens) {
                // 0: 普通文本, 1: 换行, 偶数: 开始标签, 奇数: 结束标签
                if (token.getType() == 0) {
                    if (nodeStack.size() == 0) {
                        printBlocks.add(new TextBlock(token.getValue()));
                    } else if (nodeStack.peekFirst() instanceof QrCodeBlock) {
                        // A QR block prints only its content, so its text goes there.
                        nodeStack.peekFirst().setContent(token.getValue());
                    } else {
                        // Other text inside an open tag joins the innermost block as a TextBlock
                        // after what it already holds, so text and children print in markup order.
                        nodeStack.peekFirst().addSubBlock(new TextBlock(token.getValue()));
                    }
                } else {
                    if (token.getType() == 1) {
                        printBlock = new LineFeedBlock();
                        if (nodeStack.size() == 0) {
                            printBlocks.add(printBlock);
                        } else {
                            nodeStack.peek().addSubBlock(printBlock);
                        }
                    } else {

                        // Types without a branch here, such as -1, are skipped.
                        if (token.getType() == 2) {
                            nodeStack.push(new CenterAlignBlock());
                        }
                        if (token.getType() == 4) {
                            nodeStack.push(new RightAlignBlock());
                        }
                        if (token.getType() == 6) {
                            nodeStack.push(new BoldBlock());
                        }
                        if (token.getType() == 8) {
                            nodeStack.push(new TextSizeBlock());
                        }
                        if (token.getType() == 12) {
                            nodeStack.push(new QrCodeBlock());
                        }
                        if (token.getType() == 14) {
                            nodeStack.push(new PluginNode());
                        }

                        // A closing tag pops the innermost open block whatever its kind, so
                        // "<C><B>x</C></B>" closes B first, then C.
                        if (token.getType() == 3
                                || token.getType() == 5
                                || token.getType() == 7
                                || token.getType() == 9
                                || token.getType() == 13
                                || token.getType() == 15) {
                            if (nodeStack.size() == 0) {
                                // The stack is already empty when this is thrown, so no cleanup is
                                // needed.
                                throw new UnsafeSyntaxException("Not matcher :" + token.getValue());
                            }
                            printBlock = nodeStack.pop();
                            printBlock.setClosed(true);
                            // For "<C>x</C>": C is pushed, x is added to it, and the close moves
                            // it to the top-level list as one closed block.
                            if (nodeStack.size() == 0) {
                                printBlocks.add(printBlock);
                            } else {
                                nodeStack.peek().addSubBlock(printBlock);
                            }
                        }
                    }
                }
            }
        }
        if (nodeStack.size() > 0) {
            String unclosed = nodeStack.pop().toString();
            // Only the innermost unclosed block is named in the message. Clearing the rest leaves
            // the builder empty for another call.
            nodeStack.clear();
            throw new UnsafeSyntaxException("Not matcher :" + unclosed);
        }
        return printBlocks;
    }

}
