/*
 * Holds the users picked in the selection screen, mirroring each as a tag through SelectionBase so
 * the listener sees adds and removes, and converts them to PersonDetail records.
 */
package com.galvonex.ecosystem.selection;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.ecosystem.data.EcoUser;

import java.util.ArrayList;
import java.util.List;

public class EcoCheckState extends SelectionBase {

    private List<EcoUser> users = new ArrayList<>();

    public EcoCheckState(Listener listener) {
        super(listener);
    }

    public void addUser(EcoUser user) {
        // A duplicate add appends the user again, but the tag set, and so the listener, sees it
        // only once.
        users.add(user);
        addTag(user.getEcoTagData());
    }

    public List<PersonDetail> getUserDetails() {
        List<PersonDetail> userDetails = new ArrayList<>();
        for (EcoUser user : users) {
            PersonDetail personDetail = new PersonDetail();
            // The "_ext" suffix is appended to the id, e.g. user id 42 becomes "42_ext"; status is
            // set to 3 for each record.
            personDetail.id = user.getUserId() + "_ext";
            personDetail.name = user.getName();
            personDetail.oid = user.getOid();
            personDetail.photoUrl = user.getPhotoUrl();
            personDetail.status = 3;
            personDetail.department = user.getDepartment();
            personDetail.jobTitle = user.getJobTitle();
            userDetails.add(personDetail);
        }
        return userDetails;
    }

    public void removeUser(EcoUser ecoUser) {
        users.remove(ecoUser);
        removeTag(ecoUser.getEcoTagData());
    }
}
