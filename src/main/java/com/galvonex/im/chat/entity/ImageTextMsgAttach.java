package com.galvonex.im.chat.entity;

import com.dornemex.eas.eclite.model.ModelButton;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

import java.io.Serializable;
import java.util.List;

/**
 * One article of a news message: title, date, text, link, picture and buttons.
 */
public class ImageTextMsgAttach implements Serializable {
    public String title;
    public String date;
    public String text;
    public String url;
    public String picUrl;
    public String appid;
    public String imageID;
    public String imageUrl;
    public ImageUitls.ImageStatus imageStatus;
    public List<ModelButton> buttons;
}
