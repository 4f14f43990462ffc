/*
 * Declares integer error codes, both server codes grouped by an HTTP-status-like prefix (400xx,
 * 401xx, 403xx, 500xx) and client-defined codes for login, binding and free-call flows, and maps
 * some of them to user-facing strings. The static initializer fills CODE_TO_MESSAGE once, on first
 * use of the class, reading each string through ResourceUtils, and getCodeMsg then only reads that
 * table. Callers must handle codes without a table entry themselves, and that includes every
 * ERR_CODE field. isCreateExtGroup compares directly against CODE_400_23 and does not use the
 * table.
 */
package com.melvenix.android.exception;

import android.util.SparseArray;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;

/**
 * Desc:客户端自定义的异常code
 */
public class ExceptionCodeMessage {
    /**************************************
     * 定义客户端错误码
     **************************************/
    public static int CODE_400_00 = 40000; // Bad Request

    /**
     * The codes are plain, non-final statics. The table below is keyed by the values they hold
     * when the class initializes, so reassigning a field afterwards does not move its message.
     * CODE_400_00 above has no table entry, so getCodeMsg(40000) returns null.
     */
    public static int CODE_400_01 = 40001; // 参数缺失

    public static int CODE_400_02 = 40002; // 该日程已关闭

    public static int CODE_400_03 = 40003; // 参数错误

    public static int CODE_400_04 = 40004; // 非法请求

    public static int CODE_400_05 = 40005; // 非法请求

    public static int CODE_400_06 = 40006; // 系统未安装微盘

    public static int CODE_400_07 = 40007; // 手机号码格式不正确

    public static int CODE_400_08 = 40008; // 该漫游账号已存在

    public static int CODE_400_09 = 40009; // 该分析账号已存在

    public static int CODE_400_10 = 40010; // 邓白氏编码已存在

    public static int CODE_400_11 = 40011; // 该UnionId已存在

    public static int CODE_400_12 = 40012; // 该手机已被其他账户绑定

    /**
     * CODE_400_13 through CODE_400_23 are declared but have no message in the table, so getCodeMsg
     * returns null for 40013 to 40023.
     */
    public static int CODE_400_13 = 40013; //当前前登录用户不是旧用户。

    public static int CODE_400_14 = 40014; //	获取类型出错。

    public static int CODE_400_15 = 40015; //	系统没有此账户。

    public static int CODE_400_16 = 40016; //	自定义表情已存在。

    public static int CODE_400_17 = 40017; //	在这种状态下该请求不可用。

    public static int CODE_400_18 = 40018; //	用户和用户组之间已存储同一个维度的统计数据。

    public static int CODE_400_19 = 40019; //系统初始化异常。

    public static int CODE_400_20 = 40020; //	参数非法，无法处理。

    public static int CODE_400_21 = 40021; //	获取用户信息失败。

    public static int CODE_400_22 = 40022; //	该操作需要登录后才能执行。

    /**
     * This code is not in the table, and isCreateExtGroup is the only check on it in this class.
     */
    public static int CODE_400_23 = 40023; /**外部群----群已存在，无法创建*/


    /**
     * All eighteen 401xx codes, 40101 to 40118, have table entries.
     */
    public static int CODE_401_01 = 40101; // 签名错误

    public static int CODE_401_02 = 40102; // 会话过期

    public static int CODE_401_03 = 40103; //	 需要登录，没有登录或登录已过期

    public static int CODE_401_04 = 40104; //	 用户状态已变更，请重新登录

    public static int CODE_401_05 = 40105; //	 令牌已失效或过期

    public static int CODE_401_06 = 40106; //	 密码错误

    public static int CODE_401_07 = 40107; //需要登录，用户身份已被删除。

    public static int CODE_401_08 = 40108; //用户不是当前请求日程的参与人。

    public static int CODE_401_09 = 40109; //手机系统时间未与服务器同步。

    public static int CODE_401_10 = 40110; //无法根据当前的url地址得到具体的权限资源信息。

    public static int CODE_401_11 = 40111; //过期时间已到。

    public static int CODE_401_12 = 40112; //禁止处理未关联网络的普通用户。

    public static int CODE_401_13 = 40113; //账号未激活。

    public static int CODE_401_14 = 40114; //密码太过简单。

    public static int CODE_401_15 = 40115; //	认证信息丢失

    /**
     * The doc comment on the following line describes this code, as the comment beside its table
     * entry confirms, but Javadoc would attach that text to CODE_401_17 instead.
     */
    public static int CODE_401_16 = 40116;
    /**密码已输错5次。*/

    public static int CODE_401_17 = 40117; // 密码已输错5次，请20分钟后再试

    /**
     * This code is likewise described by the doc comment after it, and Javadoc would attach that
     * text to CODE_403_01.
     */
    public static int CODE_401_18 = 40118;
    /**请登陆网页版进行访问*/


    public static int CODE_403_01 = 40301; //	系统被禁用。

    /**
     * The value has six digits, unlike the other 403 codes, so it falls outside 40300 to 40399 and
     * a check by numeric range would miss it. Its description is the doc comment after it, which
     * Javadoc would attach to CODE_403_62, and CODE_403_62's own comment shifts the same way.
     */
    public static int CODE_403_601 = 403601;
    /**用户和日程之间已经有过交互，例如评论！*/

    public static int CODE_403_62 = 40362;
    /**分享链接签名是否超时，用户被自动禁用*/


    public static int CODE_500_01 = 50001; // 内部错误

    /**
     * CODE_500_02 is the last 500 code with a message, so getCodeMsg returns null for 50003, 50004
     * and 50005.
     */
    public static int CODE_500_02 = 50002; // 更新失败

    public static int CODE_500_03 = 50003; //	删除失败

    public static int CODE_500_04 = 50004; //保存失败。

    public static int CODE_500_05 = 50005; //推送错误。

    // 事件错误
    public static int CODE_EVENT_ERROR = 100201001;

    // 非认证企业
    public static int CODE_NON_CERTIFIED_ENTERPRISES = 130101001;

    // 非可信设备
    public static int CODE_NON_TRUSTED_DEVICE = 130101002;

    /************************
     * 定义自定义错误码
     **************************/
    //登录时无账户则跳至邀请码页面；服务器邀请码失效 或 平台不存在测试账号
    public static int ERR_CODE_ACCOUNT_NOTEXIST = 100004;

    //登录时 账号已存在，但账号的状态为未激活 则 跳转至激活页面
    public static int ERR_CODE_ACCOUNT_NOTACTIVATED = 1010;

    //第一次登录且未配置认证信息，登录时需要填写真实姓名信息
    public static int ERR_CODE_NAME_SHOULD_CHECK = 20001;

    //修改真实姓名时若真实姓名错误，提示修改姓名；
    public static int ERR_CODE_NAME_EXISTED = 30023;

    //本地文件移动失败
    public static int ERR_CODE_FILE_MOVE = 1001;

    //密码错误
    public static int ERR_CODE_INVALID_PWD = 1004;


    //企业已经存在
    public static int ERR_CODE_ENTERPRISE_EXISTED = 100016;

    /**
     * 企业已经存在
     */
    public static int ERR_CODE_ENTERPRISE_EXISTED_YZJ = 900010;


    // 密码模式设置新密码时，需提示手机已被绑定，不可再次绑定
    public static int ERR_CODE_THIRD_BIND_PHONE = 2020;

    // 第三方接口调用时候，如果该账号未绑定手机，则跳转绑定手机界面
    public static int ERR_CODE_DOMAIN_AUTHENTICATION_BIND_PHONE = 1020;

    // 域认证登录返回这个code时 需要让用户修改密码
    public static int ERR_CODE_DOMAIN_AUTHENTICATION_NEED_MODIFY_PWD = 22222;


    //需要绑定手机号
    public static int ERR_CODE_JDY_PHONE_NOT_BIND = 100031;

    //手机号需要验证
    public static int ERR_CODE_JDY_PHONE_NOT_VERIFY = 100032;

    //账号id错误
    public static int ERR_CODE_NO_ENTERPRISE = 2025;

    // 免费呼叫  调用获取token失败
    public static int ERR_CODE_FREECALL_TOKEN_FAILED = 1000;

    // 免费呼叫   调用api查询账号是否存在失败
    public static int ERR_CODE_FREECALL_ACCOUNT_NOTEXIST = 1001;

    // 免费呼叫   没有绑定的手机号
    public static int ERR_CODE_FREECALL_NO_BINDED_PHONE = 1002;

    // 免费呼叫   调用api呼叫电话号码失败
    public static int ERR_CODE_FREECALL_CALL_FAILED = 1003;

    // 免费呼叫   此时已无“余额”，不能继续呼叫
    public static int ERR_CODE_FREECALL_NO_TIME = 1004;

    // 免费呼叫   调用api申请呼叫免费通话功能失败
    public static int ERR_CODE_FREECALLL_APPLY_ACCOUNT_FAILED = 1005;

    // 免费呼叫   主通道显号状态错误
    public static int ERR_CODE_FREECALLL_CALLER_DISPLAYNUM_STATE_ERROR = 1006;

    // 免费呼叫   ip地址与语音通知可拨打地区不一致
    public static int ERR_CODE_FREECALL_AREA_ERROR = 1007;

    // 免费呼叫   正在通话中 禁止继续呼出
    public static int ERR_CODE_FREECALL_MAX_CALLING = 2002;

    /**
     * Int-keyed sparse map from code to localized text, holding 35 entries after static
     * initialization. It is public and non-final, so other code could replace or edit it, and
     * getCodeMsg would read the change.
     */
    public static SparseArray<String> CODE_TO_MESSAGE;

    /**
     * Returns the message for a known code, or null when the code has no entry. For example,
     * getCodeMsg(40101) gives the text of R.string.ext_29, while getCodeMsg(1004) gives null. Some
     * client codes share values, such as 1001 for ERR_CODE_FILE_MOVE and
     * ERR_CODE_FREECALL_ACCOUNT_NOTEXIST, or 1004 for ERR_CODE_INVALID_PWD and
     * ERR_CODE_FREECALL_NO_TIME, so the value alone does not tell those apart.
     */
    public static String getCodeMsg(int code) {
        return CODE_TO_MESSAGE.get(code);
    }

    static {
        // This runs once, when the class is first initialized. Every string is fetched at that
        // moment and stored, so resources are not read again for later lookups.
        CODE_TO_MESSAGE = new SparseArray<String>();

        //参数缺失
        CODE_TO_MESSAGE.put(CODE_400_01, ResourceUtils.getString(R.string.ext_17));
        //该日程已关闭
        CODE_TO_MESSAGE.put(CODE_400_02, ResourceUtils.getString(R.string.ext_18));
        // 参数错误
        CODE_TO_MESSAGE.put(CODE_400_03, ResourceUtils.getString(R.string.ext_19));
        // 非法请求
        CODE_TO_MESSAGE.put(CODE_400_04, ResourceUtils.getString(R.string.ext_20));
        // 非法请求
        CODE_TO_MESSAGE.put(CODE_400_05, ResourceUtils.getString(R.string.ext_21));
        // 系统未安装微盘
        CODE_TO_MESSAGE.put(CODE_400_06, ResourceUtils.getString(R.string.ext_22));
        // 手机号码格式不正确
        CODE_TO_MESSAGE.put(CODE_400_07, ResourceUtils.getString(R.string.ext_23));
        // 该漫游账号已存在
        CODE_TO_MESSAGE.put(CODE_400_08, ResourceUtils.getString(R.string.ext_24));
        // 该分析账号已存在
        CODE_TO_MESSAGE.put(CODE_400_09, ResourceUtils.getString(R.string.ext_25));
        // 邓白氏编码已存在
        CODE_TO_MESSAGE.put(CODE_400_10, ResourceUtils.getString(R.string.ext_26));
        // 该UnionId已存在
        CODE_TO_MESSAGE.put(CODE_400_11, ResourceUtils.getString(R.string.ext_27));
        // 该手机已被其他账户绑定
        CODE_TO_MESSAGE.put(CODE_400_12, ResourceUtils.getString(R.string.ext_28));
        // 签名错误
        CODE_TO_MESSAGE.put(CODE_401_01, ResourceUtils.getString(R.string.ext_29));
        // 会话过期
        CODE_TO_MESSAGE.put(CODE_401_02, ResourceUtils.getString(R.string.ext_30));
        // 需要登录，没有登录或登录已过期
        CODE_TO_MESSAGE.put(CODE_401_03, ResourceUtils.getString(R.string.ext_31));
        // 用户状态已变更，请重新登录
        CODE_TO_MESSAGE.put(CODE_401_04, ResourceUtils.getString(R.string.ext_32));
        // 令牌已失效或过期
        CODE_TO_MESSAGE.put(CODE_401_05, ResourceUtils.getString(R.string.ext_33));
        // 密码错误
        CODE_TO_MESSAGE.put(CODE_401_06, ResourceUtils.getString(R.string.ext_34));
        // 需要登录，用户身份已被删除
        CODE_TO_MESSAGE.put(CODE_401_07, ResourceUtils.getString(R.string.ext_35));
        // 用户不是当前请求日程的参与人
        CODE_TO_MESSAGE.put(CODE_401_08, ResourceUtils.getString(R.string.ext_36));
        // 手机系统时间未与服务器同步
        CODE_TO_MESSAGE.put(CODE_401_09, ResourceUtils.getString(R.string.ext_37));
        // 无法根据当前的url地址得到具体的权限资源信息
        CODE_TO_MESSAGE.put(CODE_401_10, ResourceUtils.getString(R.string.ext_38));
        // 过期时间已到
        CODE_TO_MESSAGE.put(CODE_401_11, ResourceUtils.getString(R.string.ext_39));
        // 禁止处理未关联网络的普通用户
        CODE_TO_MESSAGE.put(CODE_401_12, ResourceUtils.getString(R.string.ext_40));
        // 账号未激活
        CODE_TO_MESSAGE.put(CODE_401_13, ResourceUtils.getString(R.string.ext_41));
        // 密码太过简单
        CODE_TO_MESSAGE.put(CODE_401_14, ResourceUtils.getString(R.string.ext_42));
        // 认证信息丢失
        CODE_TO_MESSAGE.put(CODE_401_15, ResourceUtils.getString(R.string.ext_43));
        // 密码已输错5次
        CODE_TO_MESSAGE.put(CODE_401_16, ResourceUtils.getString(R.string.ext_44));
        // 密码已输错5次，请20分钟后再试
        CODE_TO_MESSAGE.put(CODE_401_17, ResourceUtils.getString(R.string.ext_45));
        // 请登陆网页版进行访问
        CODE_TO_MESSAGE.put(CODE_401_18, ResourceUtils.getString(R.string.ext_46));
        // 系统被禁用
        CODE_TO_MESSAGE.put(CODE_403_01, ResourceUtils.getString(R.string.ext_47));
        // 用户和日程之间已经有过交互，例如评论
        CODE_TO_MESSAGE.put(CODE_403_601,ResourceUtils.getString(R.string.ext_48));
        //分享链接签名是否超时，用户被自动禁用
        CODE_TO_MESSAGE.put(CODE_403_62,ResourceUtils.getString(R.string.ext_49));
        // 内部错误
        CODE_TO_MESSAGE.put(CODE_500_01, ResourceUtils.getString(R.string.ext_50));
        // 更新失败
        CODE_TO_MESSAGE.put(CODE_500_02, ResourceUtils.getString(R.string.ext_51));
    }


    /**
     * 是否创建外部群异常
     * @param errorCode
     * @return
     */
    public static boolean isCreateExtGroup(int errorCode){
        // CODE_400_23 has no entry in the lookup table, so this check is independent of the lookup
        // table.
        return errorCode == CODE_400_23;
    }


}
