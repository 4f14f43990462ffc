/*
 * Holds display data for a person card: name, photo URL or loaded photo, gender, work status, sort
 * position, an external-person flag and the full PersonDetail. The setters store values as given,
 * with no checks.
 */
package com.galvonex.contact.xtuserinfo.model;

import android.graphics.drawable.BitmapDrawable;

import com.dornemex.eas.eclite.model.PersonDetail;

public class PersonCardInfo {
    private String name;
    private String photoUrl;
    private BitmapDrawable photo;
    /**
     * gender and sortIndex read 0 until set, and extPerson reads false.
     */
    private int gender;
    private String workStatus;
    private int sortIndex;
    private boolean extPerson;
    /**
     * Kept by reference, so changes made to the PersonDetail object elsewhere show through
     * getPersonDetail.
     */
    private PersonDetail personDetail;


    public void setPhoto(BitmapDrawable photo) {
        this.photo = photo;
    }


    public int getGender() {
        return gender;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public String getName() {
        return name;
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isExtPerson() {
        return extPerson;
    }

    public void setExtPerson(boolean extPerson) {
        this.extPerson = extPerson;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }
}
