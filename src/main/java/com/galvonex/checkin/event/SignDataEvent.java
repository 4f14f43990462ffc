/*
 * Event object pairing a DASignData record with an int type, both public fields.
 */
package com.galvonex.checkin.event;

import com.galvonex.checkin.data.database.DASignData;

/**
 * Description :考勤数据的事件
 */

public class SignDataEvent {
    public DASignData signData;
    public int type;

    public SignDataEvent(DASignData signData, int type) {
        this.signData = signData;
        this.type = type;
    }
}
