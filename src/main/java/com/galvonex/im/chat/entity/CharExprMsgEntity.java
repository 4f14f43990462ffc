/*
 * Text message entity with an added spannableString field, which the constructor leaves null for
 * callers to fill with the drawable-rendered text.
 */
package com.galvonex.im.chat.entity;

import android.text.SpannableString;

import com.dornemex.eas.eclite.model.RecMessageItem;

public class CharExprMsgEntity extends TextMsgEntity {

    /**
     * 解析颜文字等转换成drawable之后的SpannableString
     */
    public SpannableString spannableString;
    public CharExprMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
    }
}
