/*
 * Pairs a person id, fixed at construction since it has no setter, with a pull-black flag that can
 * be changed later.
 */
package com.galvonex.contact.xtuserinfo.model;

public class BlackListItem {
    private String personId;
    private boolean pullBlack;

    public BlackListItem(String personId, boolean pullBlack) {
        this.personId = personId;
        this.pullBlack = pullBlack;
    }

    public boolean isPullBlack() {
        return pullBlack;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPullBlack(boolean pullBlack) {
        this.pullBlack = pullBlack;
    }
}
