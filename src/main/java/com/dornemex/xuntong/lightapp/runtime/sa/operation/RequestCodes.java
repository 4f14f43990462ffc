/*
 * Hands out distinct startActivityForResult request codes by counting a private cursor down from
 * 40000 as each static field initializes. Java runs these initializers in declaration order, so
 * each field's value depends on its position: slot N is 40000 - N, takePhotoRequestCode follows
 * slot36, and the named codes continue below slot43. Inserting, removing or reordering a field
 * shifts every value declared after it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

/**
 * Because the values come from a runtime expression and not from literals, these fields are not
 * compile-time constants and cannot be used as switch case labels.
 */
public class RequestCodes {
	private static int requestCodeCursor = 40000; // 随着slot个数增加而减少
	/**
	 * The post-decrement returns the old value, so this field gets 40000 and leaves the cursor at
	 * 39999.
	 */
	public static final int requestCodeSlot0 = requestCodeCursor--;
	public static final int requestCodeSlot1 = requestCodeCursor--;
	public static final int requestCodeSlot2 = requestCodeCursor--;
	public static final int requestCodeSlot3 = requestCodeCursor--;
	public static final int requestCodeSlot4 = requestCodeCursor--;
	public static final int requestCodeSlot5 = requestCodeCursor--;
	public static final int requestCodeSlot6 = requestCodeCursor--;
	public static final int requestCodeSlot7 = requestCodeCursor--;
	public static final int requestCodeSlot8 = requestCodeCursor--;
	public static final int requestCodeSlot9 = requestCodeCursor--;
	public static final int requestCodeSlot10 = requestCodeCursor--;
	public static final int requestCodeSlot11 = requestCodeCursor--;
	public static final int requestCodeSlot12 = requestCodeCursor--;
	public static final int requestCodeSlot13 = requestCodeCursor--;
	public static final int requestCodeSlot14 = requestCodeCursor--;
	public static final int requestCodeSlot15 = requestCodeCursor--;
	public static final int requestCodeSlot16 = requestCodeCursor--;
	public static final int requestCodeSlot17 = requestCodeCursor--;
	public static final int requestCodeSlot18 = requestCodeCursor--;
	public static final int requestCodeSlot19 = requestCodeCursor--;
	public static final int requestCodeSlot20 = requestCodeCursor--;
	public static final int requestCodeSlot21 = requestCodeCursor--;
	public static final int requestCodeSlot22 = requestCodeCursor--;
	public static final int requestCodeSlot23 = requestCodeCursor--;
	public static final int requestCodeSlot24 = requestCodeCursor--;
	public static final int requestCodeSlot25 = requestCodeCursor--;
	public static final int requestCodeSlot26 = requestCodeCursor--;
	public static final int requestCodeSlot27 = requestCodeCursor--;
	public static final int requestCodeSlot28 = requestCodeCursor--;
	public static final int requestCodeSlot29 = requestCodeCursor--;
	public static final int requestCodeSlot30 = requestCodeCursor--;
	public static final int requestCodeSlot31 = requestCodeCursor--;
	public static final int requestCodeSlot32 = requestCodeCursor--;
	public static final int requestCodeSlot33 = requestCodeCursor--;
	public static final int requestCodeSlot34 = requestCodeCursor--;
	public static final int requestCodeSlot35 = requestCodeCursor--;
	public static final int requestCodeSlot36 = requestCodeCursor--;
	/**
	 * Sits in the thirty-eighth position, so it gets 39963; the slot numbering resumes at 38 after
	 * it.
	 */
	public static final int takePhotoRequestCode = requestCodeCursor--;
	
	public static final int requestCodeSlot38 = requestCodeCursor--;
	
	public static final int requestCodeSlot39 = requestCodeCursor--;
	
	public static final int requestCodeSlot40 = requestCodeCursor--;
	
	public static final int requestCodeSlot41 = requestCodeCursor--;
	
	public static final int requestCodeSlot42 = requestCodeCursor--;
	
	/**
	 * 40000 - 43 = 39957, the last numbered slot; OPEN_CHAT, declared next, takes 39956.
	 */
	public static final int requestCodeSlot43 = requestCodeCursor--;

	// codes named by the operations that start activities for a result
	public static final int OPEN_CHAT = requestCodeCursor--;
	/**
	 * The named codes continue here at 39955 and fall by one per field.
	 */
	public static final int requestCodeSelectFile = requestCodeCursor--;
	public static final int SIGN_REQUEST_CODE = requestCodeCursor--;
	public static final int REQUEST_SET_DEPT_HEADER = requestCodeCursor--;
	public static final int SELECT_EXT_PERSONS = requestCodeCursor--;
	public static final int SELECT_PERSONS = requestCodeCursor--;
	public static final int CHECK_IN_FEEDBACK = requestCodeCursor--;
	public static final int ALBUM_MULTI = requestCodeCursor--;
	public static final int ALBUM_SINGLE = requestCodeCursor--;
	public static final int CAMERA = requestCodeCursor--;
	public static final int CAMERA_EDIT = requestCodeCursor--;
	public static final int CHOOSE_SOURCE = requestCodeCursor--;
	public static final int IMAGE_CROP = requestCodeCursor--;
	public static final int MEDIA_PICK_MULTI = requestCodeCursor--;
	public static final int PHOTO_FILTER = requestCodeCursor--;
	public static final int REQUEST_SELECT_DEPARTMENT = requestCodeCursor--;
	public static final int requestCodeCrop = requestCodeCursor--;
	public static final int requestCodeFileChooser = requestCodeCursor--;
	public static final int requestCodePhotoFilter = requestCodeCursor--;
	public static final int requestCodePickImage = requestCodeCursor--;
	public static final int requestCodePickImageForCrop = requestCodeCursor--;
	/**
	 * Gets 39935, a different value from takePhotoRequestCode, so a listener must compare against
	 * the code its launcher actually used.
	 */
	public static final int requestCodeTakePhoto = requestCodeCursor--;
	public static final int requestCodeTakePhotoForCrop = requestCodeCursor--;
	public static final int REQUEST_ORG_STRUCTURE = requestCodeCursor--;
	public static final int REQUEST_DEPARTMENT = requestCodeCursor--;
	public static final int requestCodeSelectLocation = requestCodeCursor--;
	public static final int REQUEST_SCAN_QRCODE = requestCodeCursor--;
	public static final int REQUEST_SELECT_ORG_PERSONS = requestCodeCursor--;
	public static final int REQUEST_CLOUDHUB_CONTACT = requestCodeCursor--;
	public static final int REQUEST_CARD_RECOGNIZE = requestCodeCursor--;
	public static final int REQUEST_SELECT_ROLES = requestCodeCursor--;
	public static final int GROUP_APP_SORT_REQUEST_CODE = requestCodeCursor--;
	public static final int SELECT_PHOTOS = requestCodeCursor--;
	public static final int REQUEST_SET_CHECK_POINT = requestCodeCursor--;
	public static final int REQUEST_SELECT_PERSON = requestCodeCursor--;
	/**
	 * REQUEST_CAMERA (39921) is likewise distinct from CAMERA and requestCodeTakePhoto, since each
	 * field takes its own cursor value.
	 */
	public static final int REQUEST_CAMERA = requestCodeCursor--;
	public static final int REQUEST_CAMERA_CROP = requestCodeCursor--;
	public static final int REQUEST_CROP = requestCodeCursor--;
	public static final int REQUEST_PICK_IMAGE = requestCodeCursor--;
	public static final int REQUEST_SELECT_AVATAR = requestCodeCursor--;
	public static final int REQUEST_SELECT_PHOTO = requestCodeCursor--;
	public static final int REQUEST_SIGNATURE = requestCodeCursor--;
	public static final int REQUEST_BUSINESS_UNITS = requestCodeCursor--;
	public static final int SELECT_PERSONS_IN_ROLE_ACTIVITY = requestCodeCursor--;
	public static final int REQUEST_SELECT_ORGS = requestCodeCursor--;
	public static final int requestCodeCaptureVideo = requestCodeCursor--;
	public static final int requestCodeGetContent = requestCodeCursor--;
	public static final int requestCodePickImageCrop = requestCodeCursor--;
	public static final int requestCodePickMedia = requestCodeCursor--;
	public static final int requestCodePickPhotos = requestCodeCursor--;
	/**
	 * The last field gets 39906 and leaves the cursor at 39905, so all 95 codes lie between 39906
	 * and 40000, well under 65536.
	 */
	public static final int requestCodeTakePhotoCrop = requestCodeCursor--;
}
