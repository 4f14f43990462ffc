package com.almetix.iapprevision_iwebrevision;

/**
 * The parameters of the next iWebRevision request, set by the clients before they call
 * {@link RevisionServer}.
 */
public class RevisionState {
    public static String recordId;
    public static String documentId;
    public static String docId;
    public static String userName;
    public static String fileName;
    public static String areaName;
    public static String signatureArea;
    public static String signatureType;
    public static String signatureId;
    public static String signaturePath;
    public static String fieldId;
    public static String attribute;
    public static String tag;
    public static byte[] imageBytes;
}
