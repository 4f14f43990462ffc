package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.RevisionEntity;
import com.almetix.iapprevision.iAppRevisionUtil;

import java.util.List;
import java.util.Properties;

/**
 * A signature field (area) of a document as the server describes it: its id, its users, whether
 * the current user has not signed it yet, the users' signatures and the raw properties.
 */
public class FieldEntity {
    private final String fieldId;
    private final String fieldName;
    private final boolean newUser;
    private final List<RevisionEntity> revisionList;
    private final Properties properties;

    public FieldEntity(String fieldId, String fieldName, boolean newUser, List<RevisionEntity> revisionList,
                       Properties properties) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.newUser = newUser;
        this.revisionList = revisionList;
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }

    /** True when the current user has no signature in this field yet. */
    public boolean isNewUser() {
        return newUser;
    }

    public List<RevisionEntity> getRevisionList() {
        return revisionList;
    }

    /** The field's signatures one below the other, or null when it has none. */
    public Bitmap getFieldBitmap() {
        Bitmap result = null;
        if (revisionList != null) {
            for (RevisionEntity entity : revisionList) {
                result = iAppRevisionUtil.spliceBitmap(result, entity.getBitmap(), true);
            }
        }
        return result;
    }

    public boolean hasFieldBitmap() {
        return getFieldBitmap() != null;
    }
}
