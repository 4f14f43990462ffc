/*
 * Picks a PersonDataLoader from a numeric data type at construction. Type 2 gives the contact-list
 * loader and type 1 the space-partner loader; any other value leaves getProvider returning null.
 */
package com.galvonex.contact.commperson.persondatas;

/**
 * 联系人数据源 初始化
 */
public class PersonDataSource {

	private PersonDataLoader provider = null;

	/**
	 * 联系人数据源构造
	 * 
	 * @param dataType
	 *            1 为协同空间成员，2 为联系人列表，其他类型不创建数据源
	 * @param array
	 *            附加参数，当前未使用
	 */
	public PersonDataSource(int dataType, Object... array) {
		super();
		switch (dataType) {
		case 2:
			this.provider = new ContactListPersonLoader();
			break;
		case 1:
			this.provider = new SpacePartnerPersonLoader();
			break;
		default:
			break;

		}

	}

	private PersonDataSource() {

	}

	public PersonDataLoader getProvider() {
		return provider;
	}

}
