/*
 * A strategy for loading person details whose untyped arguments each implementation interprets.
 */
package com.galvonex.contact.commperson.persondatas;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 获取联系人数据接口
 */
public interface PersonDataLoader {
	public List<PersonDetail> loadPersons(Object... array);
}
