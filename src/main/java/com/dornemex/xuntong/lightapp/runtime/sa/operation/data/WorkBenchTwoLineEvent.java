package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

/**
 * Posted when a page sets how many lines the workbench app grid shows (1 or 2).
 */
public class WorkBenchTwoLineEvent {
    public final int line;

    public WorkBenchTwoLineEvent(int line) {
        this.line = line;
    }
}
