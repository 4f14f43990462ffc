/*
 * Holds a list of person details with a separate total, which need not match the list size. The
 * list starts null and the total 0.
 */
package com.galvonex.domain;

import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class PersonListResult {
    private List<PersonDetail> personsList;
    private int total;

    public List<PersonDetail> getPersonsList() {
        return this.personsList;
    }

    public int getTotal() {
        return this.total;
    }

    public void setPersonsList(List<PersonDetail> personsList) {
        this.personsList = personsList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
