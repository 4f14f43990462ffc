/*
 * Keeps the signed-in user's profile as one process-wide instance that is loaded lazily. The first
 * call to get() while id is empty fills the shared instance from EmpAccountManager,
 * SensitiveInfoStore and UserPrefs. put, putOpenInfo and the setters write fields back under the
 * same keys that get reads. Name, userName, jobNo and jobTitle go through the sensitive store, and
 * the other fields go through the account manager. Identity helpers compare a person string
 * against id, the user id, or the ext id, which is the user id with AppConstants.EXT_ID_SUFFIX
 * appended.
 */
package com.dornemex.eas.eclite.model;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.app.context.AppConstants;

public class Me extends HeaderController.Header {

	/**
	 * The single shared instance returned by get. Its id field also serves as the loaded flag.
	 */
	private static Me ref = new Me();
	public String id;
	public String userId;
	public String userName;
	public String name;
	public String department;
	public String defaultPhone;
	public String jobTitle;
	public String jobNo;
	public String email;
	public int isAdmin;
	public int gender;
	public String workStatus;
	public String workStatusJson;
	public String erpName;
	public String erpId;
	public String erpRoleName;
	public String erpRoleId;
	public String orgId;
	public String oId;
	public String open_bizId;
	public String open_photoUrl;
	public String open_gender;
	public String open_companyName;
	public String subType;

	public static Me get() {
		// Loading runs only while id is empty. Once a non-empty id has been read, every field
		// stays cached for the process. If the stored id is empty, each call re-reads all keys.
		if(StringUtils2.isEmpty(ref.id)){
			ref.id = EmpAccountManager.getInstance().getString("xt_me_id");
			ref.userId = EmpAccountManager.getInstance().getString("xt_me_userId");
			ref.name = SensitiveInfoStore.getSensitiveStore().decodeString("xt_me_name","");
			ref.userName = SensitiveInfoStore.getSensitiveStore().decodeString("xt_me_user_name","");
			ref.photoId = EmpAccountManager.getInstance().getString("xt_me_photoId");
			ref.photoUrl = EmpAccountManager.getInstance().getString("xt_me_photoUrl");
			ref.department = EmpAccountManager.getInstance().getString("xt_me_department");
			// defaultPhone and email come from the UserPrefs bindings, not from keys written by
			// put, so put does not change them.
			ref.defaultPhone = UserPrefs.getBindPhone();
			ref.jobNo = SensitiveInfoStore.getSensitiveStore().decodeString("xt_me_jobNo","");
			ref.jobTitle = SensitiveInfoStore.getSensitiveStore().decodeString("xt_me_jobTitle","");
			ref.email = UserPrefs.getBindEmail();
			ref.isAdmin = EmpAccountManager.getInstance().getInt("xt_me_isAdmin");
			ref.gender = EmpAccountManager.getInstance().getInt("xt_me_gender");
			ref.openId = EmpAccountManager.getInstance().getString("xt_openId");
			ref.orgId = EmpAccountManager.getInstance().getString("open_orgId");
			ref.oId = EmpAccountManager.getInstance().getString("open_oId");
			// oId falls back to openId, so openId must be read first, as it is a few lines above.
			if(StringUtils2.isEmpty(ref.oId)){
				ref.oId = ref.openId;
			}
			ref.open_eid = EmpAccountManager.getInstance().getString("open_eid");
			ref.open_bizId = EmpAccountManager.getInstance().getString("open_bizId");
			ref.open_photoUrl = EmpAccountManager.getInstance().getString("open_photoUrl");
			ref.open_gender = EmpAccountManager.getInstance().getString("open_gender");
			ref.open_companyName = EmpAccountManager.getInstance().getString("open_companyname");
			ref.workStatus = EmpAccountManager.getInstance().getString("CurrentWorkStatus");
			ref.workStatusJson = EmpAccountManager.getInstance().getString("CurrentWorkStatusJson");
			ref.erpId = EmpAccountManager.getInstance().getString("erpId");
			ref.erpName = EmpAccountManager.getInstance().getString("erpName");
			ref.erpRoleId = EmpAccountManager.getInstance().getString("erpRoleId");
			ref.erpRoleName = EmpAccountManager.getInstance().getString("erpRoleName");
		}
		return ref;
	}
	
	/**
	 * Writes only to the stores and leaves the cached shared instance untouched unless that
	 * instance is passed in. It does not write defaultPhone, email, the open_ fields, the erp
	 * fields or the work status.
	 */
	public static void put(Me me) {
		EmpAccountManager.getInstance().putString("xt_me_id", me.id);
		EmpAccountManager.getInstance().putString("xt_me_userId", me.userId);
		SensitiveInfoStore.getSensitiveStore().encode("xt_me_name",me.name);
		SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name",me.userName);
		EmpAccountManager.getInstance().putString("xt_me_photoId", me.photoId);
		EmpAccountManager.getInstance().putString("xt_me_photoUrl", me.photoUrl);
		EmpAccountManager.getInstance().putString("xt_me_department", me.department);
		SensitiveInfoStore.getSensitiveStore().encode("xt_me_jobTitle",me.jobTitle);
		SensitiveInfoStore.getSensitiveStore().encode("xt_me_jobNo",me.jobNo);
		EmpAccountManager.getInstance().putInt("xt_me_isAdmin", me.isAdmin);
		EmpAccountManager.getInstance().putInt("xt_me_gender", me.gender);
	}
	
	public static void putGender(int gender) {
		EmpAccountManager.getInstance().putInt("xt_me_gender", gender);
	}

	/**
	 * Overlaps with put: it also rewrites xt_me_user_name and xt_me_department, so whichever of
	 * the two runs last decides those values.
	 */
	public static void putOpenInfo(Me me) {
		EmpAccountManager.getInstance().putString("open_orgId", me.orgId);
		EmpAccountManager.getInstance().putString("open_eid", me.open_eid);
		EmpAccountManager.getInstance().putString("open_bizId", me.open_bizId);
		EmpAccountManager.getInstance().putString("open_photoUrl", me.open_photoUrl);
		EmpAccountManager.getInstance().putString("open_gender", me.open_gender);
		EmpAccountManager.getInstance().putString("xt_openId", me.openId);
		EmpAccountManager.getInstance().putString("open_oId", me.oId);
		EmpAccountManager.getInstance().putString("open_companyname", me.open_companyName);
		SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name", me.userName);
		EmpAccountManager.getInstance().putString("xt_me_department", me.department);
	}

    public static void putPhotoUrl(String photoUrl){
        EmpAccountManager.getInstance().putString("xt_me_photoUrl", photoUrl);
    }

	/**
	 * Always checks against Me.get(), not this. A null person gives false. A value ending in the
	 * suffix is compared only with the ext id. For example, with user id "u1", the value "u1" plus
	 * the suffix matches, while "u1" alone matches through the user id branch.
	 */
	public boolean isCurrentMe(String person) {
		if(person == null){
			return false;
		}
		if (person.endsWith(AppConstants.EXT_ID_SUFFIX)) {
			return person.equals(Me.get().getExtId());
		} else {
			if (person.equals(Me.get().id) || person.equals(Me.get().getUserId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for a null or empty user id, so getExtId() on a user with no resolvable user id
	 * gives null.
	 */
	public static String getExtId(String userId) {
		if(!StringUtils2.isEmpty(userId)) {
			return (userId + AppConstants.EXT_ID_SUFFIX);
		}
		return null;
	}

	public String getExtId() {
		return getExtId(getUserId());
	}

	/**
	 * Resolves the user id in order: userId, then UserPrefs.getWbUserId(), then openId. The
	 * assignment inside the condition stores the result in the field, so later calls skip the
	 * lookup unless it is still empty.
	 */
	public String getUserId() {
		
		if(StringUtils2.isEmpty(userId)){
			if(StringUtils2.isEmpty(userId=UserPrefs.getWbUserId())){
				userId=openId;
			}
		}
		return userId;
	}
	
	/**
	 * Copies from Me.get(), not from this. status 3 is binary 011, so the returned detail reports
	 * hasOpened() and isAcitived() as true and isFavorited() and isPublicAccount() as false.
	 */
	public PersonDetail getMe() {
		Me me = Me.get();
		PersonDetail detail = new PersonDetail();
		detail.id = me.id;
		detail.userId = me.userId;
		detail.name = me.name;
		detail.userName = me.userName;
		detail.photoId = me.photoId;
		detail.photoUrl = me.photoUrl;
		detail.hasOpened = 1;
		detail.logoBitmap = me.logoBitmap;
		detail.status = 3;
		detail.gender = me.gender;
		detail.defaultPhone = me.defaultPhone;
		detail.oid = me.oId;
		detail.department = me.department;
		detail.jobTitle = me.jobTitle;

		return detail;
	}

	public String getMeName(boolean isZhijia) {
		return isZhijia ? userName : name;
	}

	public String getPersonIdOrExtId(boolean isZhijia) {
		return isZhijia ? getExtId() : id;
	}

	public boolean isAdmin() {
		// Only the stored value 1 counts as admin; any other value gives false.
		return isAdmin == 1;
	}

	public void setDepartment(String department) {
		this.department = department;
		EmpAccountManager.getInstance().putString("xt_me_department", department);
	}

	public boolean isSameDepartment(PersonDetail other) {
		// Compares the shared instance's department, not this one's, and gives false when either
		// side is missing.
		if (other == null || Me.get().department == null) {
			return false;
		}
		return Me.get().department.equals(other.department);
	}

	@Deprecated
	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
		EmpAccountManager.getInstance().putString("CurrentWorkStatus", workStatus);
	}

	public void setWorkStatusJson(String workStatusJson) {
		this.workStatusJson = workStatusJson;
		EmpAccountManager.getInstance().putString("CurrentWorkStatusJson", workStatusJson);
	}

	/**
	 * Updates the shared instance rather than this, ignores values without text, and does not
	 * persist. putOpenInfo is what writes open_orgId.
	 */
	public void setOrgId(String orgId) {
	    if(StringUtils2.hasText(orgId))
		ref.orgId = orgId;
	}

	/**
	 * Declared volatile, so a write on one thread is seen by reads on other threads.
	 */
	public volatile String open_eid;
	
	public String openId;

	public String getCurrentCompanyName() {
		return open_companyName;
	}

	/**
	 * Persists under open_companyname, the key get reads, so the value survives a reload.
	 */
	public void setCurrentCompanyName(String c){
		EmpAccountManager.getInstance().putString("open_companyname", c);
        this.open_companyName = c;
	}
}
