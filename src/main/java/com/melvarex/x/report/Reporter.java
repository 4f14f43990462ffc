/*
 * A single-method sink that takes a category, a level, a type, a message and a payload.
 */
package com.melvarex.x.report;

public interface Reporter {

    void report(String category, int level, String type, String message, Object data);

}
