package com.dornemex.eas.eclite.message;

/**
 * The group just created; the members given here stand in when the reply lists none.
 */
public class CreateGroupResponse extends GroupDetailResponse {

    public void addMember(String id) {
        addUserId(id);
    }
}
