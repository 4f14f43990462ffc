package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * What I noted about an external contact: the name, company and job title I gave them.
 */
public class RemarkBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String companyName;
    public String jobTitle;

    public static RemarkBean parse(JSONObject json) {
        RemarkBean bean = new RemarkBean();
        bean.name = json.optString("name");
        bean.companyName = json.optString("companyName");
        bean.jobTitle = json.optString("jobTitle");
        return bean;
    }
}
