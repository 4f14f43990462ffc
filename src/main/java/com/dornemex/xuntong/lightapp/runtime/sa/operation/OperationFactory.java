/*
 * Maps a bridge API name to a new operation object bound to the given activity. The name is
 * matched by a string switch, and each call builds a fresh instance. The extra params are
 * forwarded only to constructors that take them; the rest receive just the activity. Several names
 * share one class. An unknown name falls to the default and yields null, so the caller must check
 * the result before handing it a request. A null name makes the string switch throw
 * NullPointerException.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.fileshare.FileShareHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.audio.AudioProcessOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.ThemeStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechRecognizeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechStopOperation;

public class OperationFactory {
    /**
     * Static and without state; nothing is cached, so two requests with the same name get separate
     * instances. For example, each LaunchMiniprogramOperation owns its own broadcast receiver.
     */
    public static BaseJsOperation createOperation(Activity activity, String name, Object... params) {
        // Stays null unless a case assigns it, and that null is what the caller receives for an
        // unsupported name.
        BaseJsOperation operation = null;
        // The string switch compares with equals, so names are case-sensitive and exact: "savepic"
        // does not match "savePic" and returns null.
        switch (name) {
            case "savePic"://保存图片
                // SaveImageOperation takes only the activity, so any params passed for "savePic"
                // are dropped here.
                operation = new SaveImageOperation(activity);
                break;
            case "downloadImage"://下载并保存图像
                // downloadImage and previewImage both forward the params array unchanged to their
                // operations.
                operation = new DownloadImageOperation(activity, params);
                break;
            case "previewImage"://图片预览
                operation = new PreviewImageOperation(activity, params);
                break;
            case "showFile": //文件预览
                operation = new PreviewFileOperation(activity, params);
                break;
            case "shareFile"://分享文件
                // FileShareHandler comes from the fileshare package, yet it is assigned to a
                // BaseJsOperation variable, so it must extend that type.
                operation = new FileShareHandler(activity);
                break;

            case "getNetworkType"://获取网络类型
                // getNetworkType gets only the activity, while getWiFi below also receives params.
                operation = new NetworkType(activity);
                break;
            case "getWiFi"://获取当前wifi信息
                operation = new WifiList(activity, params);
                break;
            case "phoneCall"://拨打电话
                operation = new PhoneCallOperation(activity);
                break;
            case "clipBoard"://复制到剪贴板
                operation = new ClipBoardOperation(activity);
                break;
            case "setCallBackData":
                // setCallBackData is one of the cases that needs the constructor params, so
                // callers must pass them for this name.
                operation = new CallbackOperation(activity, params);
                break;

            case "selectOrg":
                // selectOrg builds SelectDepartmentOperation2, while selectDIYOrg and selectDepts
                // both build the same SelectDepartmentOperation, so those two names are
                // constructed identically.
                operation = new SelectDepartmentOperation2(activity);
                break;
            case "selectDIYOrg":
                operation = new SelectDepartmentOperation(activity);
                break;
            case "selectDepts":
                operation = new SelectDepartmentOperation(activity);
                break;
            case "selectPerson"://选择单个
                // selectPerson and selectPersons map to two different classes, one per name.
                operation = new SelectPersonOperation(activity);
                break;
            case "selectPersons"://人员选择
                operation = new SelectPersons(activity);
                break;
            case "personInfo":
                operation = new PersonInfoOperation(activity);
                break;
            case "orgManage"://跳转组织架构界面
                operation = new OrgManageOperation(activity);
                break;
            case "companyRename"://跳转企业名称修改界面
                operation = new CompanyRenameOperation(activity);
                break;
            case "quitCompany"://退出当前企业
                operation = new QuitCompanyOperation(activity);
                break;
            case "selectPersonsInOrg"://选择单位内成员
                operation = new SelectOrgPersonsOperation(activity);
                break;
            case "selectPersonsInGroup"://选择群成员
                operation = new SelectGroupPersonsOperation(activity);
                break;
            case "selectConcernPersons"://选择特别关注人
                // selectConcernPersons and selectLocalFile take params, unlike the other selection
                // cases around them.
                operation = new SelectConcernPersonsOperation(activity,params);
                break;
            case "selectLocalFile"://选择本地文件
                operation = new SelectLocalFileOperation(activity,params);
                break;
            case "shareMiniprogram": //分享小程序
                operation = new ShareOperation(activity, params);
                break;
            // The key "voidceChanger" is matched exactly as spelled here, so a page must call it
            // with this spelling to reach AudioProcessOperation.
            case "voidceChanger"://音录变声
                operation = new AudioProcessOperation(activity);
                break;
            case "fetchAvatar"://获取头像
                operation = new AvatarPicker(activity, params);
                break;
            case "gotoChat"://打开单聊
                // gotoChat builds OpenChatWithUser and chat builds OpenChatOperation; each gets
                // only the activity.
                operation = new OpenChatWithUser(activity);
                break;
            case "chat":
                operation = new OpenChatOperation(activity);
                break;

            case "uploadImage"://上传图片
                // uploadImage goes to UploadLocalFileOperation, whereas uploadVoice further down
                // goes to UploadFileOperation.
                operation = new UploadLocalFileOperation(activity, params);
                break;

            case "selectPic":
                // selectPic, chooseImage and selectPhoto each have their own class; only the last
                // two receive params.
                operation = new ChooseImageOperation(activity);
                break;
            case "chooseImage":
                operation = new ChooseImageOperation2(activity, params);
                break;
            case "selectPhoto":
                operation = new SelectPhotos(activity, params);
                break;

            case "iAppRevision":
                operation = new IAppRevisionOperation(activity);
                break;

            case "invoice":
                operation = new InvoiceOperation(activity, params);
                break;

            case "selectFile": //选择文件
                operation = new SelectFileOperation(activity);
                break;

            case "uploadVoice"://上传语音
                // uploadVoice and startRecord take params; stopRecord builds RecordOperation with
                // the activity alone.
                operation = new UploadFileOperation(activity, params);
                break;
            case "startRecord"://语音录制
                operation = new StartRecordOperation(activity, params);
                break;
            case "stopRecord"://停止录音
                operation = new RecordOperation(activity);
                break;

            case "recordEditer"://语音录制，带编辑界面
                operation = new RecordEditerOperation(activity, params);
                break;
            case "voiceRecognize"://语音识别
                // voiceRecognize builds VoiceLineOperation, separate from the speech-package
                // operations used for startSpeechRecognize and stopSpeechRecognize.
                operation = new VoiceLineOperation(activity);
                break;


            case "downloadVoice"://下载并保存语音
                operation = new DownloadVoiceOperation(activity, params);
                break;
            case "playVoice"://播放语音
                operation = new PlayVoiceOperation(activity);
                break;

            case "getLocalImgData"://获取本地图片数据
                operation = new LocalImageData(activity, params);
                break;

            case "gotoLightApp": //打开轻应用
                // gotoLightApp and startLightApp map to different classes, and only startLightApp
                // receives params.
                operation = new GotoLightAppOperation(activity);
                break;
            case "startLightApp"://启动轻应用
                operation = new LightAppUndertakeOperation(activity, params);
                break;
            case "localFunction":
                // localFunction builds LocalFunctionOperation, which routes a named function
                // through SchemeRouter.
                operation = new LocalFunctionOperation(activity);
                break;
            case "voiceAssistant"://语音助手
                operation = new VoiceInputOperation(activity);
                break;
            case "getTheme"://获取主题
                // getTheme uses ThemeStyleOperation from the miniapp package.
                operation = new ThemeStyleOperation(activity);
                break;
            case "getPhoneOSInfo"://获取手机系统信息
                operation = new PhoneInfo(activity);
                break;
            case "getLanguage"://获取当前语言
                operation = new LanguageQuery(activity);
                break;
            case "setDepartmentHeader"://显示设置组织头像页面
                operation = new SetDeptHeaderOperation(activity);
                break;
            case "selectCloudhubContact"://选择联系人
                operation = new SelectCloudhubContactOperation(activity);
                break;
            case "commonRoute"://通用路由
                operation = new CommonRouteOperation(activity, params);
                break;
            case "getPersonDepartment"://获取联系人的组织信息
                operation = new PersonOrgInfo2(activity);
                break;
            case "getAdminOpenId"://获取管理员openId
                operation = new AdminOpenIdsQuery(activity);
                break;
            case "extPersonInfo":
                operation = new OpenUserProfile(activity);
                break;
            case "getPersonInfo":
                operation = new UserProfile(activity);
                break;
            case "selectMobileContact"://手机联系人列表
                operation = new SelectMobileContactOperation(activity);
                break;
            case "getMobileContact"://手机联系人详情
                // getMobileContact builds LocalContactDisabled with params, while
                // selectMobileContact builds its own selection operation.
                operation = new LocalContactDisabled(activity, params);
                break;
            case "scanBizCard"://识别名片
                operation = new CardRecognizeOperation(activity);
                break;
            case "loadUrl"://使用内部webview打开页面
                // loadUrl builds LoadUrlOperation, which opens the given url through WebLauncher.
                operation = new LoadUrlOperation(activity);
                break;
            case "dateTimePicker"://日期时间控件
                operation = new DateTimePickerOperation(activity, params);
                break;

            //启动定位
            case "startLocation":
                // startLocation receives params; the other location cases further down get only
                // the activity.
                operation = new StartLocationOperation(activity, params);
                break;

            case "getWaterMarkText":
                operation = new WatermarkOperation(activity);
                break;

            case "switchCompany":
                // switchCompany builds OpenEnterpriseOperation with the activity only.
                operation = new OpenEnterpriseOperation(activity);
                break;


            case "createPop":
                // createPop and closePop each take params.
                operation = new CreatePopOperation(activity, params);
                break;
            case "closePop":
                operation = new ClosePopOperation(activity, params);
                break;

            case "defTitleBar": //导航栏隐藏显示调用接口
                // The title-bar and back-button cases here all forward params to their
                // constructors.
                operation = new DefTitleBarOperation(activity, params);
                break;
            case "defHomeMainTitleBar": //首页导航栏
                operation = new DefHomeMainTitleBarOperation(activity, params);
                break;
            case "resetTitlePopAndDefBack":
                operation = new ResetTitlePopAndDefBackOperation(activity, params);
                break;

            case "getCalenderEvent":     //拉取手机日历事件
                // The keys getCalenderEvent and queryCalenderAccounts are spelled with "Calender",
                // and addCalendarEvent with "Calendar"; matching is exact, so each must be called
                // as written.
                operation = new GetCalendarEventOperation(activity);
                break;
            case "addCalendarEvent":     //添加事件到手机日历
                operation = new AddCalendarEventOperation(activity);
                break;
            case "queryCalenderAccounts": //查询日历账号
                operation = new QueryCalendarAccountsOperation(activity);
                break;
            case "getLocation":   //获取位置
                // getLocation builds LocationOperation and stopLocation builds
                // GetLocationOperation, so check the class itself before changing either entry.
                operation = new LocationOperation(activity);
                break;
            case "stopLocation":   //停止定位
                operation = new GetLocationOperation(activity);
                break;
            case "selectLocation":
                // selectLocation and selectAnyLocation are separate names with separate classes.
                operation = new SelectLocationOperation(activity);
                break;

            case "setWebViewTitleBar":  //设置标题栏
                operation = new TitleBarShowOperation(activity, params);
                break;
            case "hideOptionMenu":  //隐藏标题栏右侧的按钮
                operation = new HideOptionMenuOperation(activity, params);
                break;
            case "selectPersonsInRole"://按角色选择人员
                operation = new SelectPersonsInRoles(activity, params);
                break;
            case "checkJsApi"://检查JsApi
                // checkJsApi forwards params to JsApiCheckOperation.
                operation = new JsApiCheckOperation(activity, params);
                break;
            case "getWorkBenchAppLine":
                // getWorkBenchAppLine and setWorkBenchAppLine map to DoubleLineCheck and
                // WorkBenchLineOperation, both with params.
                operation = new DoubleLineCheck(activity, params);
                break;
            case "setWorkBenchAppLine":
                operation = new WorkBenchLineOperation(activity, params);
                break;

            case "closeWebView":
                // closeWebView and close are separate names with separate classes.
                operation = new CloseWebViewOperation(activity);
                break;
            case "selectRoles":
                operation = new SelectRolesOperation(activity);
                break;
            case "selectBusinessUnits":
                operation = new SelectBusinessUnitsOperation(activity);
                break;
            case "close":
                operation = new CloseOperation(activity);
                break;
            case "selectAnyLocation":
                operation = new CheckPointSetOperation(activity);
                break;
            case "screenShare":
                // screenShare builds InviteJoinGroupOperation.
                operation = new InviteJoinGroupOperation(activity);
                break;
            case "socialShare":
                operation = new SocialShareOperation(activity);
                break;
            case "reloadWebView":
                operation = new ReloadWebViewOperation(activity, params);
                break;
            case "hideWebViewTitle":
                operation = new HideWebViewTitleOperation(activity,params);
                break;
            case "showTopMenu":
                operation = new TopMenuOperation(activity,params);
                break;
            case "startSignFeedback":
                operation = new CheckInFeedbackOperation(activity);
                break;
            case "validate":
                operation = new VerifyIdentityOperation(activity);
                break;
            case "share":
                // share forwards params to OpenSharePickerOperation, unlike socialShare above.
                operation = new OpenSharePickerOperation(activity,params);
                break;
            case "gotoApp":
                operation = new OpenAppByScheme(activity);
                break;
            case "gotoOpenAppRangeView":
                operation = new GotoOpenAppRangeViewOperation(activity);
                break;
            case "selectOrgs":
                operation = new SelectOrgsOperation(activity);
                break;
            case "defback":
                operation = new DefBackOperation(activity, params);
                break;
            case "disableUseWideViewPort":
                operation = new DisableUseWideViewPortOperation(activity, params);
                break;
            case "startSpeechRecognize"://开始语音识别
                // Both speech recognition operations come from the speech package and take only
                // the activity.
                operation = new SpeechRecognizeOperation(activity);
                break;
            case "stopSpeechRecognize"://停止语音识别
                operation = new SpeechStopOperation(activity);
                break;
            case "selectGroups"://选择群
                operation = new SelectGroupsOperation(activity, params);
                break;
            case "pauseVoice"://暂停播放音频
                // pauseVoice builds PauseVoiceOperation and stopVoice builds
                // PlayLocalAudioOperation, each with the activity only.
                operation = new PauseVoiceOperation(activity);
                break;
            case "stopVoice"://停止播放音频
                operation = new PlayLocalAudioOperation(activity);
                break;
            case "freeCall":
                operation = new FreeCallOperation(activity);
                break;
            case "groupAppSort"://群分类应用设置
                operation = new GroupAppSortOperation(activity);
                break;
            case "voiceSynthesize"://文字朗读
                operation = new TextToSpeech(activity, params);
                break;
            case "launchMiniprogram"://跳转小程序
                // launchMiniprogram forwards params to LaunchMiniprogramOperation, which then
                // reports through a local broadcast.
                operation = new LaunchMiniprogramOperation(activity, params);
                break;
            case "setWebViewTitle"://设置webview的title
                operation = new SetTitleOperation(activity, params);
                break;
            case "mixSpeechInput"://语音、语义识别
                operation = new MixSpeechInputOperation(activity);
                break;
            case "webViewScreenshot"://网页截屏
                operation = new SaveScreenshotOperation(activity, params);
                break;
            case "enterpriseAuth"://跳转到企业信息认证
                operation = new EnterpriseAuthOperation(activity);
                break;
            case "scan"://扫码
                // scan and scanQRCode build two different classes.
                operation = new ScanQrCodeOperation(activity);
                break;
            case "scanQRCode"://扫码
                operation = new ScanQrCodeBasicOperation(activity);
                break;
            case "extShare":// web的分享功能
                // extShare builds PublicClientGuard with the activity only.
                operation = new PublicClientGuard(activity);
                break;
            case "joinBandCallback":
                // joinBandCallback builds JoinBandCallbackOperation, which finishes the activity
                // after it handles the request.
                operation = new JoinBandCallbackOperation(activity);
                break;
            case "signaturePad":
                operation = new SignatureOperation(activity, params);
                break;
            case "assist":
                operation = new CheckSchemeOperation(activity, params);
                break;
            case "wxPay":
                operation = new WxPayOperation(activity, params);
                break;
            case "recordScreenshotsInfo": // 记录截图信息
                // The one case written with a fully qualified name, taken from the
                // com.galvonex.web.operation package.
                operation = new com.galvonex.web.operation.RecordScreenshotsInfoOperation(activity,params);
                break;
            case "todoList": // 待办跳转
                operation = new OpenTodoNoticeOperation(activity);
                break;
            case "webViewScreenshotAdvanced":
                operation = new WebViewScreenshotAdvancedOperation(activity,params);
                break;
            case "keepScreenOn":
                // keepScreenOn forwards params, and KeepScreenOnOperation throws unless one of
                // them is a ScreenAwakeController, so callers must supply it here.
                operation = new KeepScreenOnOperation(activity,params);
                break;
            case "recognizePhoto":
                operation = new RecognizePhotoOperation(activity,params);
                break;
            case "mergeMsgRecord":// 查看合并聊天记录
                // mergeMsgRecord forwards params to MergeMsgRecordOperation.
                operation = new MergeMsgRecordOperation(activity,params);
                break;
            case "rotateUI"://左右切换屏幕
                operation = new RotateUiOperation(activity,params);
                break;
            case "gotoMyFile"://打开我的文件
                operation = new GotoMyFileOperation(activity);
                break;
            case "showLoading":
                // showLoading builds FlashPopupOperation with params.
                operation = new FlashPopupOperation(activity,params);
                break;
            // Any name not listed leaves operation null.
            default:
                break;
        }
        // Returned as is, possibly null.
        return operation;
    }
}
