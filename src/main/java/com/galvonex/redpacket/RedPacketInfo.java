/*
 * Public-field holder for a red packet's id, type, title, message, cover URL and link URL.
 */
package com.galvonex.redpacket;

public class RedPacketInfo {

    public String redId;
    public int redType;
    public String redTitle;
    public String redMessage;
    public String redCoverUrl;
    public String redLinkUrl;
}
