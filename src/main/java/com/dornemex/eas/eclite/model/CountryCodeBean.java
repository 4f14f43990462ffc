package com.dornemex.eas.eclite.model;

import java.io.Serializable;

/**
 * A country or region with its dialling code, and the first letter it is listed under.
 */
public class CountryCodeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String code;
    public String firstLetter;
}
