package com.galvonex.search.entity;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;

import java.io.Serializable;
import java.util.List;

/**
 * One message hit inside a group's search result: the message, its sender when looked up, and the
 * highlighted fragments.
 */
public class SearchMsgInfo implements Serializable {
	public RecMessageItem message;
	public PersonDetail person;
	public List<String> highlight;
}
