/*
 * Writes a login result into three shared account stores and mirrors the open-account fields into
 * the Me model. saveLoginInfo fills EmpAccount and the eid in EmpAccountManager, then calls
 * saveMeInfo, which reads those values back into Me. saveToken writes the token and eid.
 * saveCompanyInfo takes only the eid from its argument; its other values come from EmpAccount and
 * Me, so they are whatever was stored there earlier. fetchCompanyPhoto needs Me to already carry
 * an open_eid, which saveLoginInfo provides, and stores the company logo URL when the lookup
 * succeeds.
 */
package com.galvonex.contact.account;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.CompanyContact;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.CurrentUser;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.account.login.request.BaseLoginRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.FindNetworkInfoByEidRequestNew;

/**
 * 登录信息保存者
 */

public class LoginInfoSaver {
    private static LoginInfoSaver instance;
    /**
     * The three store singletons are captured once, in the static block, and shared by every
     * method of this class.
     */
    private static EmpAccount openInfoStore;
    private static CurrentUser companyStore;
    private static EmpAccountManager tokenStore;

    static {
        openInfoStore = EmpAccount.getInstance();
        companyStore = CurrentUser.getInstance();
        tokenStore = EmpAccountManager.getInstance();
    }

    private LoginInfoSaver() {
    }

    /**
     * Creates the single instance on the first call and returns the same object on later calls.
     */
    public static LoginInfoSaver getInstance() {
        if (instance == null) {
            synchronized (LoginInfoSaver.class) {
                instance = new LoginInfoSaver();
            }
        }
        return instance;
    }

    /**
     * Runs only after the EmpAccount setters in saveLoginInfo, so it copies the values that were
     * just written; AppConfig2.refresh() is called before Me.putOpenInfo stores the updated Me.
     */
    private void saveMeInfo() {
        Me me = Me.get();
        me.orgId = openInfoStore.getOrgId();
        me.openId = openInfoStore.getOpenId();
        me.oId = openInfoStore.getOId();
        me.open_eid = openInfoStore.getOpenEid();
        me.open_bizId = openInfoStore.getOpenBizId();
        me.open_photoUrl = openInfoStore.getOpenPhotoUrl();
        me.open_gender = openInfoStore.getOpenGender();
        me.open_companyName = openInfoStore.getOpenCompanyName();
        me.userName = openInfoStore.getUserName();
        AppConfig2.refresh();
        Me.putOpenInfo(me);
    }


    /**
     * 获取公司头像
     */
    public void fetchCompanyPhoto() {
        // With no Me or an empty open_eid there is no eid to look up, so no request is sent.
        if (Me.get() == null || StringUtils2.isEmpty(Me.get().open_eid)) {
            return;
        }
        // On success the company's networkPhotoUrl becomes the current logo, and a null result is
        // skipped; on failure nothing happens, so any logo already stored stays.
        FindNetworkInfoByEidRequestNew request=new FindNetworkInfoByEidRequestNew(new Response.ResponseCallback<CompanyContact>() {
            @Override
            protected void onSuccess(CompanyContact result) {
                handleCompanyInfo(result);
            }

            @Override
            protected void onFail(NetworkException exp) {

            }

            protected void handleCompanyInfo(CompanyContact result) {
                if (result != null) {
                    TeamPrefs.setCurrentCompanyLogo(result.networkPhotoUrl);
                }
            }
        });
        // The eid is set on the request after the callback is built and before it is queued,
        // because the request is sent with it.
        request.eid = Me.get().open_eid;
        NetworkManager.getInstance().enqueue(request);
    }


    /**
     * 保存登录信息
     *
     * @param result         登录请求回传的登录信息
     */
    public void saveLoginInfo(BaseLoginRequest.LoginResult result) {
        // The same eid is written three times: as eid and open eid in EmpAccount, and as eid in
        // EmpAccountManager.
        openInfoStore.setEid(result.getEid());
        openInfoStore.setOpenEid(result.getEid());
        tokenStore.setEid(result.getEid());
        openInfoStore.setoId(result.getOid());
        openInfoStore.setOpenBizId(result.getBizId());
        openInfoStore.setOpenGender(result.getGender());
        openInfoStore.setName(result.getName());
        openInfoStore.setOpenPhotoUrl(result.getPhotoUrl());
        openInfoStore.setOpenId(result.getOpenId());
        openInfoStore.setOrgId(result.getOrgId());
        openInfoStore.setOpenCompanyName(result.getCompanyName());
        openInfoStore.setWbUserId(result.wbUserId);
        openInfoStore.setUserName(result.getUserName());
        openInfoStore.setStatus(result.getStatus());
        openInfoStore.department = result.department;
        // Called last so that Me picks up every field written above.
        saveMeInfo();
    }

    /**
     * Also writes the eid, so the token store holds a matching eid even if saveLoginInfo is not
     * called.
     */
    public void saveToken(BaseLoginRequest.LoginResult result) {
        tokenStore.setOpenToken(result.getToken());
        tokenStore.setEid(result.getEid());
    }


    /**
     * 保存公司信息
     *
     * @param result         登录请求回传的登录信息
     */
    public void saveCompanyInfo(BaseLoginRequest.LoginResult result) {
        companyStore.setEid(result.getEid());
        // Account type, tenant id and tenant name are read from EmpAccount, not from the login
        // result; saveLoginInfo does not set them.
        companyStore.setAccountType(openInfoStore.getAccountType());
        // The company name comes from Me, which saveLoginInfo fills through saveMeInfo.
        companyStore.setCompanyName(Me.get().getCurrentCompanyName());
        companyStore.setTenantId(openInfoStore.getTenantId());
        companyStore.setTenantName(openInfoStore.getTenantName());
    }
}
