package com.dornemex.eas.eclite.message;

/**
 * The group just created; the people given here stand in when the reply lists none.
 */
public class GroupCreateResult extends GroupDetailResponse {

    public void addPersonId(String id) {
        addUserId(id);
    }
}
