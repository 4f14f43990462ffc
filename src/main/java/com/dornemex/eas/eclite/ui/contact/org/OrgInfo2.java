/*
 * Holds one organization entry filled in by the org-list parser: id, name, long name and an
 * integer weight. Only id and name have getters; long name and weight are write-only here.
 */
package com.dornemex.eas.eclite.ui.contact.org;

public class OrgInfo2 {
    private int weights;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    private String longName;

    public void setWeights(int weights) {
        this.weights = weights;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String id;
    private String name;
}
