package com.almetix.iapprevision_iwebrevision;

import android.graphics.Bitmap;

import com.almetix.iapprevision.iAppRevisionUtil;

/**
 * The extended iWebRevision client: saves a signature image for a field of a record with the
 * screen density, through {@link RevisionServer} (which refuses while the licence is not
 * verified).
 */
public class iAppRevision_iWebRevisionEx extends iAppRevision {
    /** Whether a field's signatures are laid over each other oldest first. */
    public static boolean isSignatureOrderASC = true;

    /** Saves the signature of the user in the field; true on success, otherwise ERROR_CODE tells why. */
    public boolean saveRevision(String accessToken, String recordId, String userName, String fieldName, Bitmap bitmap,
                                String signatureType, String density) {
        isSaved = true;
        if (bitmap == null) {
            ERROR_CODE = 1;
            return false;
        }
        RevisionState.recordId = recordId;
        RevisionState.userName = userName;
        RevisionState.fieldId = fieldName;
        RevisionState.signatureType = signatureType;
        RevisionState.fileName = iAppRevisionUtil.getBitmapString(bitmap);
        RevisionServer server = new RevisionServer();
        return isSuccessAndSetErrorCode(server.call(server, "SAVESIGNATURE"));
    }
}
