/*
 * Returns the PersonDetail list carried by the PersonInitData in the first argument, sorted by
 * PersonDetailUtils in mode "A". A null or empty input list, or a null sort result, yields an
 * empty list rather than null.
 */
package com.galvonex.contact.commperson.persondatas;

import com.melvenix.android.util.PersonDetailUtils;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人 选人界面 适配器
 */
public class ContactListPersonLoader implements PersonDataLoader {
	@Override
	public List<PersonDetail> loadPersons(Object... array) {
		List<PersonDetail> result = new ArrayList<PersonDetail>();
		PersonInitData personInitData = (PersonInitData)array[0];
		List<PersonDetail> list = (List<PersonDetail>)personInitData.getObject();
		if (null != list && !list.isEmpty()) {
			List<PersonDetail> sorts = PersonDetailUtils.sortPersons(list, "A");
			if (null != sorts) {
				result.addAll(sorts);
			}
		}
		return result;
	}
}
