package com.galvonex.contact.domain;

import java.io.Serializable;

/**
 * What the person selector hands back when it closes: the selected people, their ids, the group
 * created from them, or nothing but a business callback (for example forwarding).
 */
public class PersonContactResultBackType implements Serializable {
    private boolean needPersonListBack;
    private boolean needSelectPersonId;
    private boolean needGroupBack;
    private boolean needOperateBusinessBack;

    public boolean isNeedPersonListBack() {
        return needPersonListBack;
    }

    public void setNeedPersonListBack(boolean needPersonListBack) {
        this.needPersonListBack = needPersonListBack;
    }

    public boolean isNeedSelectPersonId() {
        return needSelectPersonId;
    }

    public void setNeedSelectPersonId(boolean needSelectPersonId) {
        this.needSelectPersonId = needSelectPersonId;
    }

    public boolean isNeedGroupBack() {
        return needGroupBack;
    }

    public boolean isNeedOperateBusinessBack() {
        return needOperateBusinessBack;
    }

    public void setNeedOperateBusinessBack(boolean needOperateBusinessBack) {
        this.needOperateBusinessBack = needOperateBusinessBack;
    }
}
