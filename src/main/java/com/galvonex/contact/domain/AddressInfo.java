/*
 * Holds one node of the province, city and district tree and builds its whole subtree from JSON by
 * calling the JSON constructor again for each child. The checked flag holds the picker's selection
 * state. The JSON never sets it, so every parsed node starts unchecked.
 */
package com.galvonex.contact.domain;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A province, city or district of the address picker, read from the city asset:
 * {"code": .., "name": .., "parentCode": .., "children": [..]}. A province has an empty parentCode.
 */
public class AddressInfo {
    private String code;
    private String name;
    private String parentCode;
    private List<AddressInfo> children;
    private boolean checked;

    public AddressInfo() {
    }

    /**
     * A null object leaves every field null. Otherwise optString gives an empty string for a
     * missing key, so code, name and parentCode of a parsed node are never null.
     */
    public AddressInfo(JSONObject json) {
        if (json != null) {
            code = json.optString("code");
            name = json.optString("name");
            parentCode = json.optString("parentCode");
            JSONArray array = json.optJSONArray("children");
            // Children stay null, not an empty list, when the array is missing, so callers must
            // test for null before walking them.
            if (array != null) {
                children = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // An array entry that is not an object reaches the constructor as null and
                    // yields a child whose fields are all null.
                    children.add(new AddressInfo(array.optJSONObject(i)));
                }
            }
        }
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public List<AddressInfo> getChildren() {
        // Returns the node's own list, so changes made to it by a caller change the tree.
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
