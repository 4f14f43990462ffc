/*
 * A contact record used in the address book and as a forward target; most fields are plain data
 * filled elsewhere. Two records are equal when their non-null ids match or their non-empty
 * wbUserIds match. The status int packs several flags that are read bit by bit. An ext person has
 * an id ending in AppConstants.EXT_ID_SUFFIX, and helpers convert between that id and wbUserId.
 * company may hold a JSON object from which vipType and isAuth are read.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.galvonex.app.context.AppConstants;
import com.galvonex.im.forward.ForwardTarget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PersonDetail extends HeaderController.Header implements ForwardTarget {

    public PersonDetail() {
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PersonDetail) {
            PersonDetail node = (PersonDetail) o;
            // A different or null id does not end the check. Records with different ids but the
            // same non-empty wbUserId still count as equal.
            if (this.id != null && this.id.equals(node.id)) {
                return true;
            } else if (this.wbUserId != null && this.wbUserId.equals(node.wbUserId)) {
                //wbUserId相同且不为空时视为同一个人
                return !StringUtils2.isEmpty(this.wbUserId);
            }
        }
        return super.equals(o);
    }

    /**
     * equals may match on either id or wbUserId, so every object with such a key shares one
     * hash.
     */
    @Override
    public int hashCode() {
        String key = null;
        if (!TextUtils.isEmpty(id)) {
            key = id;
        } else if (!TextUtils.isEmpty(wbUserId)) {
            key = wbUserId;
        } else {
            // Records with neither key use the identity hash, matching the fallback to
            // super.equals.
            return super.hashCode();
        }
        return PersonDetail.class.hashCode();
    }

    private static final long serialVersionUID = 1L;

    public String clientId;

    public String userId;
    public String id;
    public String name;
    // 拼音
    public String pinyin;
    // 拼音首字母
    public String sortLetter;
    // 拼音数组形式
    public String[] pinyins;
    public String department;
    public String jobTitle;
    public int gender;
    public String note;// 个性签名
    public String company;// 所属机构
    public String recommend;
    public String defaultPhone;

    public int groupPosition;
    public int childPosition;

    public int ctFlag = 0;

    public int share = 1;

    public int fold = 0;
    public int manager = 0;

    public List<XtMenu> menu = new ArrayList<>();
    public String menuStr;

    public int isHidePhone;
    public String hideType;

    // 通讯录状态
    public int status;

    public String contactName;

    public String userName;

    public String remark;
    public String remark_name;
    public String contactNamePY;
    
    public boolean isFake = false;

    public String identity_postion;

    public String wbUserId;

    public String remindRegisterTime;//提醒注册的时间

    /**
     * 标记此人是否为外部人员，1是外部人
     */
    public int extstatus;

    public String eid;

    //companyName
    public String company_name;

    public String activeTime;
    public String lastUseTime;

    public String friendRemarks;

    public boolean canRejectMsg;

    public boolean reject;

    public boolean pcOnline;

    public String i18nNames;

    public int isAdminRight;
    public int sychFlag;

    public int reply;

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }
    public String remark_companyname;
    public String oid;

    /**
     * 判断是不是扩展联系人
     */
    public boolean isExtPerson() {
        // A null id is never an ext person.
        return (this.id != null) && (this.id.endsWith(AppConstants.EXT_ID_SUFFIX));
    }

    /**
     * 获取扩展联系人的wbUserId
     */
    public String getExtPersonWbUserId() {
        //不是扩展联系人
        if (!isExtPerson()) {
            return this.wbUserId;
        }
        // For an ext person, a non-empty wbUserId wins. Otherwise the id is cut before the last
        // suffix, so an id of "abc" followed by the suffix yields "abc".
        String weiboId = this.wbUserId;
        if (!TextUtil.isEmpty(weiboId)) {
            return weiboId;
        } else {
            //从id中截取
            if (this.id != null) {
                if (this.id.contains(AppConstants.EXT_ID_SUFFIX)) {
                    weiboId = this.id.substring(0, this.id.lastIndexOf(AppConstants.EXT_ID_SUFFIX));
                }
            }
        }
        return weiboId;
    }

    /**
     * 转换扩展联系人的id
     */
    public String getPersonExtId(PersonDetail person) {
        // Works on the given person, not this. A null person or a blank wbUserId gives "".
        if (person == null) {
            return "";
        }
        String weiboId = person.wbUserId;
        if (StringUtils2.isBlank(weiboId)) {
            return "";
        } else {
            return weiboId+AppConstants.EXT_ID_SUFFIX;
        }
    }

    public String workStatus;
    public String workStatusJson;
    /**
     * This int is separate from the hasOpened() method, which reads bit 1 of status instead.
     */
    public int hasOpened;

    /**
     * 是否已经开通
     */
    public boolean hasOpened() {
        // Bits of status, from the lowest up: 0 activated, 1 opened, 2 favorited, 3 public
        // account. For example, status 10 (binary 1010) is opened and a public account, but
        // neither activated nor favorited.
        return ((status >> 1) & 0x01) == 1;
    }

    /**
     * 是否被激活过
     */
    public boolean isAcitived() {
        return (status & 0x01) == 1;
    }

    public boolean isPublicAccount() {
        return ((status >> 3) & 0x01) == 1;
    }

    /**
     * 是否收藏过
     */
    public boolean isFavorited() {

        return ((status >> 2) & 0x01) == 1;
    }

    public boolean isCanShare(String regId) {




        // regId is not read. Non-public accounts can always be shared. A public account can be
        // shared only when share is 1, which is the default.
        return isPublicAccount() ? (share == 1) : true;
    }
    /**
     * 公共账号是否不允许转发
     */
    public boolean isPubSafeMode() {
        return isPublicAccount() && (share == 0);
    }
    public boolean isAdminRight() {
        return isAdminRight == 1;
    }

    public boolean isExtFriend() {
        return (extstatus == 1);
    }
    public String longOrgIdsStr;

    public String eName;
    
    public String contactUserStatus;
    public int subscribe;
    
	public boolean isPubAccSubscribed() {
		// True when either subscribe or canUnsubscribe is 0.
		return ((subscribe == 0) || (canUnsubscribe == 0));
	}
	public int canUnsubscribe;

	public String picId;
	
	// 是否已收到过打招呼
	public int greeted = 0;
	
	public boolean isShowInSelectViewBottm = true;
	
	@Override
	public boolean isFake(){
		return isFake;
	}
	
	public List<String> roleInfo;
	public String roleInfoStr;
	
	public String stort = "";
	
	public boolean isFirstAlphabet = false;
 
	//商机扩展联系人公司信息中的vipType
	public int getExtPersonCompanyVipType(PersonDetail person){
		if(person == null){
			return 0;
		}
		String company = person.company;
		if(StringUtils2.isBlank(company)){
			return 0;
		}
		int vipType = 0;
		try {
			JSONObject companyObj = new JSONObject(company);
			vipType = companyObj.optInt("vipType");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vipType;
	}
	
	//是否商机扩展联系人的公司是VIP
	public boolean isExtFriendCompanyVip(PersonDetail person){
		int vipType = getExtPersonCompanyVipType(person);
		// Any positive vipType counts as VIP, so every case where the lookup gives 0 yields false.
		return vipType > 0;
	}
	
	//商机扩展联系人的公司是否认证
	public boolean isExtPersonCompanyAuth(PersonDetail person){
		if(person == null){
			return false;
		}
		String company = person.company;
		if(StringUtils2.isBlank(company)){
			return false;
		}
		boolean isAuth = false;
		// Works like the vipType lookup: a parse failure or a missing isAuth key gives false.
		try {
			JSONObject companyObj = new JSONObject(company);
			isAuth = companyObj.optBoolean("isAuth");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAuth;
	}
	
	public boolean isNotShowJob = false;

	public boolean isContactFriend = false;
	
	@Override
	public String getTargetId() {
		// The forward target is addressed by id, so an ext person is targeted by its suffixed id.
		return id;
	}
}
