package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * One choice of the industry (or team size) lists when a company is created.
 */
public class IndustryBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;

    public IndustryBean() {
    }

    public IndustryBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
