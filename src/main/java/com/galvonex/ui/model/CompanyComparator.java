package com.galvonex.ui.model;

import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.util.StringUtils2;

import java.util.Comparator;

/**
 * Description : 联系列表排序
 */
public class CompanyComparator implements Comparator {

    /**
     * Only pairs of type 4 items are ordered, and they are cast to CompanyItem. When only one
     * item has company text, that item comes first. All other
     * pairs compare equal.
     */
    public int company(ContactInfo.ContactItem contactItem, ContactInfo.ContactItem y) {
        int difference = 0;

        int type1 = contactItem.getType();
        int type2 = y.getType();

        // 类型 4 为公司
        if (type1 == type2 && type1 == 4) {
            if (StringUtils2.hasText(((ContactInfo.CompanyItem) contactItem).getCompany())
                    && !StringUtils2.hasText(((ContactInfo.CompanyItem) y).getCompany())) {
                return -1;
            }
            if (StringUtils2.hasText(((ContactInfo.CompanyItem) y).getCompany())
                    && !StringUtils2.hasText(((ContactInfo.CompanyItem) contactItem).getCompany())) {
                return 1;
            }
        }

        return difference;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Arguments that are not ContactItem throw ClassCastException.
        ContactInfo.ContactItem x = (ContactInfo.ContactItem) lhs;
        ContactInfo.ContactItem y = (ContactInfo.ContactItem) rhs;
        return company(x, y);
    }
}
