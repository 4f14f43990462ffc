/*
 * Refetches the current company's name and logo when the server reports a newer change time than
 * the one saved locally. checkAndUpdate makes that comparison and calls fetchCompanyInfo. The
 * asynchronous callback of fetchCompanyInfo writes the name to Me and EmpAccount, the logo to
 * TeamPrefs and the new time to AppPrefs.
 */
package com.dornemex.eas.eclite.message.openserver;

import android.text.TextUtils;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccount;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

import java.sql.Timestamp;
import java.util.Calendar;

public class CompanyInfoUpdater {

	public String updateTime;
	
	private static EmpAccount statusStore = EmpAccount.getInstance();

	public CompanyInfoUpdater(String updateTime) {
		this.updateTime = updateTime;

	}

	private void fetchCompanyInfo() {
		CompanyContactRequest req = new CompanyContactRequest();
		req.eid = Me.get().open_eid;
		NetClient.execute(req, new CompanyContactResp(), new NetCallback() {

			public void handleResponse(NetResponse response) {
				if(response.isSuccess()){
					CompanyContactResp resp = (CompanyContactResp)response;
					if (resp != null && resp.companyContact != null
							&& !StringUtils2.isEmpty(resp.companyContact.networkName)) {
						Me.get().setCurrentCompanyName(resp.companyContact.networkName);
						statusStore.setOpenCompanyName(resp.companyContact.networkName);
						if(!TextUtils.isEmpty(resp.companyContact.networkPhotoUrl))
							TeamPrefs.setCurrentCompanyLogo(resp.companyContact.networkPhotoUrl);
						// This saves the field set by the constructor, not checkAndUpdate's
						// argument. It is written only after a non-empty name arrives, so a failed
						// or empty reply leaves the old time and the next check tries again.
						AppPrefs.setUserNetworkChangeTime(updateTime);
					}
				}
			}

			@Override
			public void onResult(Object result) {
				handleResponse((NetResponse) result);
			}
		});
	}

	public void checkAndUpdate(final String updateTime) {
		if (StringUtils2.isEmpty(updateTime)) {
			return;
		}
		String itmpUpdateTime = AppPrefs.getUserNetworkChangeTime();
		// With no saved time yet, the fetch runs without any comparison.
		if (StringUtils2.isEmpty(itmpUpdateTime)) {
			fetchCompanyInfo();
			return;
		}
		Timestamp timeNow = new Timestamp(System.currentTimeMillis());
		Timestamp timeBefore = new Timestamp(System.currentTimeMillis());
		try {// 获取当前时间与向服务器拿到的最近一次获取网络信息的时间进行对比
			timeNow = Timestamp.valueOf(updateTime);// 当前服务器时间
			timeBefore = Timestamp.valueOf(itmpUpdateTime);// 本地存储时间
		} catch (Exception e) {
			// If parsing throws, any timestamp not yet parsed keeps the current clock time from
			// its initializer.
			e.printStackTrace();
		}
		Calendar c1 = Calendar.getInstance();
		c1.setTime(timeBefore);

		Calendar c2 = Calendar.getInstance();
		c2.setTime(timeNow);

		// Only a strictly later server time triggers a fetch; equal times do nothing.
		if (c2.compareTo(c1) > 0) {
			fetchCompanyInfo();
		}

	}

}
