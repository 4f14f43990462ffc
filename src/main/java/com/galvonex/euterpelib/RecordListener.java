/*
 * Receives a recording's recognized text, and its file name, success flag and duration.
 */
package com.galvonex.euterpelib;

public interface RecordListener {
    void onRecordText(String text);
    void onRecordResult(String fileName, boolean state, long duration);
}
