package com.galvonex.contact.commperson.persondatas;

import java.io.Serializable;

/**
 * 联系人数据源初始数据: what a person loader starts from, passed to the list screen as an intent
 * extra. The contact list loader takes a list of people, the space partner loader a space.
 */
public class PersonInitData implements Serializable {
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
