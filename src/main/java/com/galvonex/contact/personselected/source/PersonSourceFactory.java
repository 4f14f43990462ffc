/*
 * Maps an integer type code to one PersonSource, which is built once in the constructor. args is
 * used only by type 4, as the id JSON, and by types 5 and 8, where it gives true only when it is
 * exactly "true". Type 3 and every unlisted code give a CachedOrRecentSource.
 */
package com.galvonex.contact.personselected.source;

import android.text.TextUtils;

import com.galvonex.contact.personselected.contract.PersonSource;

/**
 * 选人提供者工厂
 */
public class PersonSourceFactory {
    PersonSource personSource = null;

    /**
     * Passes null args. Types 5 and 8 then get false, and type 4 gets a source whose loadPersons
     * returns null.
     */
    public PersonSourceFactory(int type) {
        this(type, null);
    }

    public PersonSourceFactory(int type, String args) {
        switch (type) {
            case 1://未分配人员
                personSource = new UnallotPersonSource();
                break;
            case 2:
                personSource = new CachedPersonSource();
                break;
            case 3:
                personSource = new CachedOrRecentSource();
                break;
            case 4://通过id列表获取
                personSource = new IdListPersonSource(args);
                break;
            case 5:
                personSource = new CachedOrRecentAllSource(TextUtils.equals(args, "true"));
                break;
            case 6: //常用群
                personSource = new RecentGroupSource();
                break;
            case 7: //全部
                personSource = new AllPersonSource();
                break;
            case 8:
                personSource = new CachedOrRecentFlagSource(TextUtils.equals(args, "true"));
                break;

            case 9: //应用管理员
                personSource = new AppAdminPersonSource();
                break;
            default:
                personSource = new CachedOrRecentSource();
                break;
        }
    }

    public PersonSource getPersonSource() {
        return personSource;
    }
}
