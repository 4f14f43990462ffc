/*
 * Holds shared message constants: display strings looked up from resources, two service app ids,
 * and static checks that classify a message by its integer type or its direction.
 */
package com.galvonex.im.chat.entity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

public class ChatMsgConstants {
    /**
     * Each string is fetched once, when the class is initialized, so a later change of resources
     * is not reflected in these fields.
     */
    public static final String TRACELESS_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_273);
    public static final String VOICE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_274);
    public static final String IMAGE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_275);
    public static final String FILE_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_276);
    public static final String FILE_SEC_NORMAL_CONTENT = ResourceUtils.getString(R.string.ext_277);
    public static final String CHAT_RECORD_CONTENT = ResourceUtils.getString(R.string.chat_record);
    public static final String GIF_CONTENT = ResourceUtils.getString(R.string.gif_content);
    public static String CHAT_SERVICE_APP_ID = "10619";
    public static String FILE_SERVICE_APP_ID = "10611";
    public static final String FILE_HELPER_NAME = ResourceUtils.getString(R.string.file_helper);

    public  static boolean isDefaultMsgType(int msgType) {
        // Only 0 counts as the default type; any other value, negative ones included, returns
        // false.
        return msgType == 0;
    }

    public  static boolean isSystemMsgRange(int msgType) {
        // Both bounds are inclusive: 1801001 and 1899999 match, while 1800999 and 1900000 do not.
        return msgType >= 1801001 && msgType <= 1899999;
    }


    /**
     * Whether a message's direction says the current user sent it (1); 0 is received.
     */
    public static boolean isSendDirection(int direction) {
        return direction == 1;
    }
}
