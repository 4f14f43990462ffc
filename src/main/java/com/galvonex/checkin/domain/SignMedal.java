package com.galvonex.checkin.domain;

/**
 * A medal dialog's content: picture, texts, its two buttons and the page the detail opens.
 */
public class SignMedal {
    public boolean isAlert;
    public String title;
    public String content;
    public String detailAddress;
    public int priority;
    public String leftBtnText;
    public String rightBtnText;
    public String picUrl;
    public int alertType;
    public String appId;
}
