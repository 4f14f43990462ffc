/*
 * Holds the relative gateway path used for terminal ticket access by light apps.
 */
package com.galvonex.request;

/**
 * 功    能：轻应用终端 ticket 访问路径
 */
public final class TerminalTicketUrl {

    private static String accessUrlPath = "gateway/ticket/terminal/lappAccess";

    public static final String getAccessUrl() {
        return accessUrlPath;
    }
}
