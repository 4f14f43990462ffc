/*
 * Prints markup text to a ByteSink. The text is split into tokens and built into a tree of print
 * blocks. Each top-level block then writes itself to the sink, followed by a fixed trailer of
 * commands. A static block appends a sample receipt in the same markup to the template field.
 */
package com.galvonex.blueprinter.sdk;

import com.galvonex.blueprinter.sdk.block.PrintBlock;
import com.galvonex.blueprinter.sdk.command.PrinterCommands;

import java.util.List;

public class BlueprintPrinter {

    /**
     * The constructor always replaces this default with the given sink.
     */
    private ByteSink sink = new NoOpSink();

    //通道测试的内容
    static String template = "开始测试打印<BR>";

    public BlueprintPrinter(ByteSink sink) {
        this.sink = sink;
    }

    public boolean printText(String str) throws UnsafeSyntaxException {
        MarkupParser parser = new MarkupParser();
        PrintTreeBuilder builder = new PrintTreeBuilder();
        try {
            // The whole tree is built before any block prints, so markup with unmatched tags
            // writes nothing to the sink.
            List<PrintBlock> blocks = builder.buildTree(parser.parseMarkup(str));
            for (PrintBlock block : blocks) {
                block.print(sink);
            }
            sink.write(PrinterCommands.lineFeed());
            // Every successful print ends with a line feed, feedPaper(48), a cut and a printer
            // reset, in that order.
            sink.write(PrinterCommands.feedPaper(48));
            sink.write(PrinterCommands.cutPaper());
            sink.write(PrinterCommands.reset());
        } catch (UnsafeSyntaxException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    static {
        // Runs after the field initializer, so the receipt lines follow the opening test line
        // already in template.
        String space = "　　　　";
        String lines = "--------------------------------<BR>";
        template += "<C><F>测试打印<BR></F></C>";         // 居中放大
        template += "名称" + space + "　" + " 单价" + "  数量 金额<BR>";
        template += lines;
        template += "饭" + space + "　　 1.0    1   1.0<BR>";
        template += "炒饭" + space + "　 10.0   10  10.0<BR>";
        template += "蛋炒饭" + space + " 10.0   10  100.0<BR>";
        template += "鸡蛋炒饭" + "　　　 100.0  1   100.0<BR>";
        template += "番茄蛋炒饭" + "　　 1000.0 1   100.0<BR>";
        template += "西红柿蛋炒饭　 1000.0 1   100.0<BR>";
        template += "西红柿鸡蛋炒饭 100.0  10  100.0<BR>";
        template += "备注：加辣<BR>";
        template += lines;
        template += "合计：xx.0元<BR>";
        template += "送货地点：深圳市南山区xx路xx号<BR>";
        template += "联系电话：13888888888888<BR>";
        template += "订餐时间：2016-08-08 08:08:08<BR>";
        template += "<QR>http://www.demo-shop.example</QR>";
        template += "结束测试打印";
    }
}
