/*
 * Loads the members of a cooperative space with one request built from the SpaceInfo held in the
 * PersonInitData argument, and returns that request's result list. It returns null when no init
 * data is given or when the response is missing or unsuccessful.
 */
package com.galvonex.contact.commperson.persondatas;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.cooperativespace.request.LinkSpacePartnerUsersListRequest;
import com.galvonex.contact.domain.SpaceInfo;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

/**
 * 协同空间 空间、往来成员适配器
 */
public class SpacePartnerPersonLoader implements PersonDataLoader {

	@Override
	public List<PersonDetail> loadPersons(Object... array) {
		List<PersonDetail> list = null;
		PersonInitData personInitData = (PersonInitData) array[0];
		if (personInitData != null) {
			List<PersonDetail> sPPersonDetails = null;
			SpaceInfo spaceInfo = (SpaceInfo) personInitData.getObject();
			LinkSpacePartnerUsersListRequest request = new LinkSpacePartnerUsersListRequest(null);
			String spaceId = spaceInfo.getId();
			String partnerId = spaceInfo.getEid();
			String userType = spaceInfo.getUserType();
			request.setPage(1);
			request.setPartnerId(partnerId);
			// One page of up to 10000 entries is requested, and no further pages are fetched.
			request.setSize(10000);
			request.setSpaceId(spaceId);
			request.setUserType(userType);
			// executeSync hands back the response directly, so this call waits for the network on
			// the caller's thread.
			Response response = NetworkManager.getInstance().executeSync(request);
			if (response != null && response.isSuccess()) {
				sPPersonDetails = (List<PersonDetail>) response.getResult();
			}
			list = sPPersonDetails;
		}
		return list;
	}

}
