package com.almetix.iapprevision_iwebrevision;

/**
 * Stand-in for the client of the vendor's iWebRevision server (not available). The server only
 * serves licensed clients, and the licence cannot be verified here (see
 * {@link iAppRevision#setCopyRight}): every request is refused with the licence message, and no
 * request leaves the device.
 */
public class RevisionServer {
    static final String LICENCE_REFUSED = "授权码未通过验证";
    private static final String STANDARD_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** The alphabet the revision payloads are encoded with (see {@link Base64Codec}). */
    public final String key = STANDARD_ALPHABET;
    private String errorMessage;

    /** Runs the option (SAVESIGNATURE, SAVEHISTORY, ...): refused, the answer is "error:" and the reason. */
    public String call(RevisionServer server, String option) {
        errorMessage = LICENCE_REFUSED;
        return "error:" + errorMessage;
    }

    /** Requests data for the option (SIGNATUREINFO, LOADSIGNATURE, ...): refused, the answer is "error". */
    public String sendRequest(RevisionServer server, String option) {
        errorMessage = LICENCE_REFUSED;
        return "error";
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public byte[] decodeBase64(String text) {
        return Base64Codec.decode(text);
    }
}
