package com.galvonex.contact.personselected.contract;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 选人提供者
 */
public interface PersonSource {
    /**
     * 返回人员列表
     */
    List<PersonDetail> loadPersons(String key);
}
