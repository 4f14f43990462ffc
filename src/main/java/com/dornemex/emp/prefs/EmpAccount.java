/*
 * Holds per-session account data in memory in a lazily created singleton; several getters fall
 * back to CurrentUser's persisted values when their field is empty. load() reads AppClientID and
 * open_endpoint from the manifest meta-data and creates a data directory under EMP_DIR named by
 * the client id. Most fields are plain holders set through setters. saveEid and setToken also
 * write through to EmpAccountManager's prefs.
 */
package com.dornemex.emp.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.common.EmpConstants;
import com.galvonex.app.context.AppContextHolder;

import java.io.File;

@Deprecated
public class EmpAccount {
    /**
     * Created lazily by getInstance with no locking.
     */
    public static EmpAccount instance;

    /**
     * Used only to read package meta-data in load(); withContext can replace it.
     */
    private Context context = AppContextHolder.getApplication().getApplicationContext();

    /**
     * Stays -1 until setState is called; nothing else in this class changes it.
     */
    private int state = -1;

    /**
     * A value of 0 means not loaded: getSecurity rereads CurrentUser whenever the field is 0, so a
     * stored 0 is reread on every call.
     */
    private int security;

    private String appClientId;
    private String cust3gNo;
    private String customerName;

    private String dataDir;

    private String integrationMode;

    public String invitation;

    private String openId;
    private String openEndpoint;
    public String openAuthCode;

    private String instanceName;

    private String resolvedUserName;

    private String orgId;
    private String openExtra;

    public String openRemark;

    private String oId;

    public String contactStyle;
    private String open_bizId;
    private String open_photoUrl;
    private String open_gender;
    private String open_companyName;

    private String userName;
    // What the login result says about the signed-in person and company (LoginInfoSaver).
    private String eid;
    private String openEid;
    private String name;
    private String wbUserId;
    private int status;
    private String accountType;
    private String tenantId;
    private String tenantName;
    private String value;
    public String department;

    private EmpAccount() {
    }

    public static EmpAccount getInstance() {
        if (instance == null) {
            instance = new EmpAccount();
        }
        return instance;
    }

    private boolean loadAppMetaData() {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // String.valueOf turns a missing AppClientID into the text "null", which then names
            // the data directory.
            setAppClientId(String.valueOf(info.metaData
                    .get("AppClientID")));
            setOpenEndpoint(info.metaData.getString("open_endpoint"));
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only a missing package is caught; in that case load() returns false and dataDir
            // stays unset.
            e.printStackTrace();
            return false;
        }
    }

    public String getResolvedUserName() {
        // Cached after the first non-empty read. An empty field rereads CurrentUser under the
        // then-current company's key, while a filled one is returned as is even if CurrentUser
        // later changes. The same pattern serves instance name, contact style, company number and
        // integration mode.
        if (StringUtils2.isEmpty(resolvedUserName)) {
            resolvedUserName = CurrentUser.getInstance().getResolvedUserName();
            return resolvedUserName;
        } else {
            return resolvedUserName;
        }
    }

    public String getInstanceName() {
        if (StringUtils2.isEmpty(instanceName)) {
            instanceName = CurrentUser.getInstance().getInstanceName();
            return instanceName;
        } else {
            return instanceName;
        }
    }

    public String getContactStyle() {
        if (StringUtils2.isEmpty(contactStyle)) {
            contactStyle = CurrentUser.getInstance().getContactStyle();
            return contactStyle;
        } else {
            return contactStyle;
        }
    }

    private void setAppClientId(String cid) {
        this.appClientId = cid;
    }

    public String getOpenEndpoint() {
        return openEndpoint;
    }

    public String getEmpBaseDir() {
        return "" + EmpConstants.EMP_DIR;
    }

    public int getSecurity() {
        if (this.security == 0) {
            this.security = CurrentUser.getInstance().getSecurity();
        }
        return security;
    }

    public String getDataDir() {
        return dataDir;
    }

    public String getCust3gNo() {
        // LoginHelper.getValidEid and getCurrentUserId read this; setCust3gNo overrides what
        // CurrentUser holds for this session.
        if (StringUtils2.isEmpty(cust3gNo)) {
            cust3gNo = CurrentUser.getInstance().getCust3gNo();
            return cust3gNo;
        } else {
            return cust3gNo;
        }
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getIntegrationMode() {
        if (StringUtils2.isEmpty(integrationMode)) {
            integrationMode = CurrentUser.getInstance().getIntegrationMode();
            return integrationMode;
        } else {
            return integrationMode;
        }
    }

    public String getOId() {
        return oId;
    }

    public String getOpenBizId() {
        return open_bizId;
    }

    public String getOpenExtra() {
        return openExtra;
    }

    public String getOpenPhotoUrl() {
        return open_photoUrl;
    }

    public String getOpenGender() {
        return open_gender;
    }

    public String getOpenCompanyName() {
        return open_companyName;
    }

    public int getState() {
        return state;
    }

    /**
     * Replaces the context used by later load() calls and returns this for chaining.
     */
    public EmpAccount withContext(Context context) {
        this.context = context;
        return this;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserName() {
        return userName;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean load() {
        if (!loadAppMetaData()) {
            return false;
        }

        // With EMP_DIR ".../kd_emp" and client id "abc", dataDir becomes ".../kd_emp/abc"; mkdirs
        // creates any missing parents. load() returns true once the meta-data is read, whatever
        // mkdirs returns.
        dataDir = getEmpBaseDir() + File.separator + appClientId;
        File file = new File(dataDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return true;
    }

    public void setOpenBizId(String id) {
        this.open_bizId = id;
    }

    public void setOpenExtra(String data) {
        openExtra = data;
    }

    public void setOpenPhotoUrl(String url) {
        this.open_photoUrl = url;
    }

    public void setOpenGender(String g) {
        this.open_gender = g;
    }

    public void setOpenCompanyName(String s) {
        this.open_companyName = s;
    }

    public void setOpenAuthCode(String openAuthCode) {
        this.openAuthCode = openAuthCode;
    }

    public void setContactStyle(String contactStyle) {
        this.contactStyle = contactStyle;
    }

    public void setOpenEndpoint(String openEndpoint) {
        this.openEndpoint = openEndpoint;
    }


    public void setCust3gNo(String cust3gNo) {
        this.cust3gNo = cust3gNo;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setIntegrationMode(String integrationMode) {
        this.integrationMode = integrationMode;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setoId(String oId) {
        this.oId = oId;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    /**
     * Keeps the company id for this session and for the next start (EmpAccountManager "open_eid").
     */
    public void saveEid(String eid) {
        setEid(eid);
        EmpAccountManager.getInstance().setEid(eid);
    }

    public String getOpenEid() {
        return openEid;
    }

    public void setOpenEid(String openEid) {
        this.openEid = openEid;
    }

    public String getName() {
        return name;
    }

    public String getWbUserId() {
        return wbUserId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWbUserId(String wbUserId) {
        this.wbUserId = wbUserId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    /**
     * The web apps' role type, as LightAppLauncher passes it: 1 for an app manager of the company,
     * else 0.
     */
    public int getRole() {
        return TeamPrefs.isAppManager() ? 1 : 0;
    }

    /**
     * The account's session token is the open token that EmpAccountManager keeps.
     */
    public void setToken(String token) {
        EmpAccountManager.getInstance().setOpenToken(token);
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The key of the current account's per-user settings: its cust3gNo.
     */
    public String getCurrentUserId() {
        return getCust3gNo();
    }
}
