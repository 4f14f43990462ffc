/*
 * Fixed customer-service and reminder phone numbers, each list paired with a display label from
 * string resources.
 */
package com.melvenix.android.config;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

public interface ContactNumbers {
    String[] customerServicePhones = new String[]{"4000000001",
            "02100000001", "02100000002",
            "02000000001", "02000000002", "02000000003",
            "075500000001", "075500000002"};
    /**
     * Interface fields are implicitly static and final, so each label is resolved once, at first
     * use of the interface.
     */
    String customerServiceCall = ResourceUtils.getString2(R.string.yzj_customer_service_call);
    String[] remindPhones = new String[]{"057100000001", "057100000002",
            "057100000003"};
    String remindCall = ResourceUtils.getString2(R.string.yzj_remind_call);
}
