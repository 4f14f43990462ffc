/*
 * Caches a group's participant list from a reply. decodeBody pulls the group id and the
 * "participant" array out of "data" and passes them to updateParticipants. That method hands the
 * array to BackgroundTask.execute, whose callback converts each entry to a PersonDetail and stores
 * the list in the group participant cache. For group ids ending in the suffix ChatIdUtils checks,
 * the callback also writes the persons to the person cache. The success and failure callbacks
 * forward to empty handlers, so decodeBody exposes no fields.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.galvonex.utils.ChatIdUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupParticipantResponse extends NetResponse {

	@Override
	protected void decodeBody(JSONObject jObj) throws Exception {
		JSONObject dataObj = jObj.optJSONObject("data");
		if (dataObj != null) {
			String groupId = dataObj.optString("groupId");
			JSONArray participants = dataObj.optJSONArray("participant");
			updateParticipants(groupId, participants);
		}
	}

	private void updateParticipants(final String groupId, JSONArray participants){
		// An absent or empty array ends here, so the participant cache is left as it was rather
		// than cleared.
		if (groupId == null || participants == null || participants.length() <= 0) {
			return;
		}
        BackgroundTask.execute(participants, new BackgroundTask.NetworkTaskCallback() {
            @Override
            public void run(Object obj) throws AbsException {
                parseParticipants((JSONArray) obj);
            }

            public void handleResult(JSONArray obj, AbsException netAbsException) {
            }

            public void parseParticipants(JSONArray participants) throws AbsException{
                List<PersonDetail> persons = new ArrayList<PersonDetail>();
                JSONObject cur = null;
                PersonDetail personDetail = null;
                for (int i = 0; i < participants.length(); i++) {
                    cur = participants.optJSONObject(i);
                    // Entries that are not objects are skipped, and a conversion failure is
                    // printed and skipped, so one bad entry does not drop the rest.
                    if (cur != null) {
                        try {
                            personDetail = PersonDetailHelper.json2PersonDetail(cur);
                            if (personDetail != null) {
                                persons.add(personDetail);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The cache receives whatever entries survived, which is an empty list if every
                // entry failed.
                ParticipantCacheItem.updateGroupParticipant(groupId, persons);
                // Within this branch the flag is always true, since it repeats the same check.
                if(ChatIdUtils.endsWithSuffix(groupId)){
                    boolean isLightAppChat = ChatIdUtils.endsWithSuffix(groupId);
                    PersonCacheHelper.getInstance().bulkInsertOrUpdate(persons, true, isLightAppChat);
                }
            }

            @Override
            public void onFail(Object rtObj, AbsException netAbsException) {
                handleResult((JSONArray) rtObj, netAbsException);
            }

            @Override
            public void onSuccess(Object rtObj) {
                handleSuccess((JSONArray) rtObj);
            }

            public void handleSuccess(JSONArray returnObj) {
            }
        });

	}

}
