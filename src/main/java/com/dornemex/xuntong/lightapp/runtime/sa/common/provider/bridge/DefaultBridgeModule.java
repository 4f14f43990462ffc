/*
 * Fills two registries that the caller passes in, each mapping a bridge action name to an
 * operation class, and does nothing else. Of the three IJsBridgeModule methods, applyOptions
 * ignores its context. registerBaseJsOperation adds plain and dotted keys bound to BaseJsOperation
 * subtypes, and registerBaseOperation adds prefixed keys bound to BaseOperation subtypes. Only
 * Class objects are stored, so no operation object is built while registering. No state is kept
 * between calls, and every effect lands in the maps passed in. Because Map.put replaces, any key
 * already in either map is overwritten by the entry written here.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.provider.bridge;

import android.content.Context;

import com.dornemex.xuntong.lightapp.runtime.fileshare.FileShareHandler;
import com.dornemex.xuntong.lightapp.runtime.sa.common.IJsBridgeModule;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseJsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BaseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DefTitleBarOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GetWxInvoiceCardsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.InvoiceOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PlayVoiceOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.StartRecordOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.EnterpriseAuthOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenUserProfile;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.FeatureQuery;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.AvatarPicker;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.FreeCallOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.AdminOpenIdsQuery;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LanguageQuery;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LocalImageData;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LocationOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LocalContactDisabled;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.NetworkType;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PersonOrgInfo2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.UserProfile;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PhoneInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TextToSpeech;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.WatermarkOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.WifiList;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DoubleLineCheck;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenAppByScheme;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenChatWithUser;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GotoLightAppOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GotoMyFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GotoOpenAppRangeViewOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GroupAppSortOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.WebViewScreenshotAdvancedOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GetCalendarEventOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.HideOptionMenuOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.HideWebViewTitleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.IAppRevisionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.JoinBandCallbackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.KeepScreenOnOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LaunchMiniprogramOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LoadUrlOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LocalFunctionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.MergeMsgRecordOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OrgManageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PauseVoiceOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PersonInfoOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PhoneCallOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PreviewImageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RecognizePhotoOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.QuitCompanyOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RecordEditerOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ReloadWebViewOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ResetTitlePopAndDefBackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RotateUiOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SaveImageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CardRecognizeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ScanQrCodeBasicOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckSchemeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.InviteJoinGroupOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckPointSetOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectBusinessUnitsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectCloudhubContactOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectConcernPersonsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectDepartmentOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectGroupsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectLocalFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectLocationOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectMobileContactOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectDepartmentOperation2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectOrgsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectPersonOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectGroupPersonsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectOrgPersonsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectPersonsInRoles;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectPersons;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectPhotos;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ChooseImageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SelectRolesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CallbackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SetDeptHeaderOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.HomeTabBadgeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TitleBarShowOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SetTitleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ShareOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PreviewFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.FlashPopupOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.TopMenuOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SignatureOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SocialShareOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.VoiceInputOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.VoiceLineOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.LightAppUndertakeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.StartLocationOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckInFeedbackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.GetLocationOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.RecordOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.PlayLocalAudioOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenEnterpriseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenTodoNoticeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CheckHybridAppUpdateOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.UploadLocalFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.UploadFileOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.VerifyIdentityOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.WxPayOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.SaveScreenshotOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.AddCalendarEventOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.OpenChatOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.JsApiCheckOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ChooseImageOperation2;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ClipBoardOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CloseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ClosePopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CloseWebViewOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CommonRouteOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CompanyRenameOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.CreatePopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DateTimePickerOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DefCloseOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DefHomeMainTitleBarOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DefBackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DisableUseWideViewPortOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DownloadImageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.DownloadVoiceOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.QueryCalendarAccountsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.audio.AudioProcessOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechRecognizeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.speech.SpeechStopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.BlePrintOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CloseBleConnectionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CloseBluetoothAdapterOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CreateBleConnectionOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBleDeviceCharacteristicsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBleDeviceServicesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBluetoothAdapterStateOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StopBluetoothDiscoveryOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetConnectedBluetoothDevicesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.NotifyBleCharacteristicChangeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.ReleaseBluetoothResourcesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBluetoothAdapterStateNoActivityOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.OpenBluetoothAdapterOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.ReleaseBleConnectionsOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.CloseBluetoothAdapterNoActivityOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.RequestBluetoothEnableOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.ReadBleCharacteristicValueOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StartBluetoothDevicesDiscoveryOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.GetBluetoothDevicesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.WriteBleCharacteristicValueOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StartSubscribeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.StopSubscribeOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.bluetooth.WriteBluetoothOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.CheckAppAuthOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.RoleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.RequestOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.ReloadPageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.DownloadPicOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.ScrollTopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.DismissOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.GoBackOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice.OpenHybridOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoStartRecordOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoUploadOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoDownloadOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoPlayOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.video.VideoSelectOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.ClearStorageOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageGetOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageSetOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.storage.StorageRemoveOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ticket.CheckTicketOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ticket.NotifyOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.NavStyleOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.ToastOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.ui.UiWebViewPaddingTopOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniAppTicketOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniAppCheckOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.ForwardOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.AppInfoOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.UpdateCheckOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.TempFilesOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.AbortTaskOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.MiniappRequestOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.SetNavColorOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.SetNavTitleOperation;
import com.galvonex.portal.js.operation.ChangePortalOperation;
import com.galvonex.portal.js.operation.ConfigPortalOperation;
import com.galvonex.portal.js.operation.HidePortalHeaderOperation;
import com.galvonex.portal.js.operation.SetPortalListOperation;
import com.galvonex.portal.js.operation.ShowPortalHeaderOperation;
import com.galvonex.checkin.jsbridge.ElbsCollectDataOperation;
import com.galvonex.checkin.jsbridge.ElbsRemoveDataOperation;
import com.galvonex.checkin.jsbridge.ElbsQueryDataOperation;
import com.galvonex.web.operation.RecordScreenshotsInfoOperation;
import com.galvonex.web.callback.PageLocation;

import java.util.Map;

/**
 * Has no fields and keeps no state, so one instance can serve any number of calls. Running a
 * register method twice on the same map writes the same key and class pairs again and leaves the
 * map as it was after the first run.
 */
public class DefaultBridgeModule implements IJsBridgeModule {

    /**
     * The body is empty, so the context is never read or stored. No setup happens here that either
     * register method could depend on, and the order in which the three methods are called makes
     * no difference to the result.
     */
    @Override
    public void applyOptions(Context context) {
    }

    /**
     * The bound Class<? extends BaseJsOperation> makes the compiler reject any class that is not a
     * BaseJsOperation subtype. So every class put here is known to be one, including those from
     * the fileshare, portal, checkin and web packages. Nothing is returned; the only effect is the
     * entries added to the map supplied by the caller.
     */
    @Override
    public void registerBaseJsOperation(Map<String, Class<? extends BaseJsOperation>> map) {
        // The key string, not the class name, identifies each action. For example, 'getPersonInfo'
        // resolves to UserProfile and 'selectOrg' to SelectDepartmentOperation2. A class can be
        // renamed by editing only its put line, but changing a key changes the exact string, case
        // included, under which the class is stored and must be looked up.
        map.put("getPersonInfo", UserProfile.class);
        map.put("setWebViewTitle", SetTitleOperation.class);
        map.put("hideWebViewTitle", HideWebViewTitleOperation.class);
        map.put("hideOptionMenu", HideOptionMenuOperation.class);
        map.put("getNetworkType", NetworkType.class);
        map.put("gotoApp", OpenAppByScheme.class);
        map.put("share", ShareOperation.class);
        // FileShareHandler comes from the fileshare package rather than the operation package. It
        // is still registered like the operations, and the map's generic bound checks at compile
        // time that it extends BaseJsOperation.
        map.put("shareFile", FileShareHandler.class);
        map.put("phoneCall", PhoneCallOperation.class);
        map.put("gotoChat", OpenChatWithUser.class);
        map.put("switchCompany", OpenEnterpriseOperation.class);
        map.put("disableUseWideViewPort", DisableUseWideViewPortOperation.class);
        map.put("personInfo", PersonInfoOperation.class);
        map.put("chat", OpenChatOperation.class);
        // 'close' is one of three separate close-related keys, with 'closeWebView' and 'defClose'
        // further down. Each is bound to a different class, so changing one put leaves the other
        // two keys resolving as before.
        map.put("close", CloseOperation.class);
        map.put("selectPerson", SelectPersonOperation.class);
        map.put("fetchAvatar", AvatarPicker.class);
        map.put("joinBandCallback", JoinBandCallbackOperation.class);
        map.put("socialShare", SocialShareOperation.class);
        map.put("quitCompany", QuitCompanyOperation.class);
        map.put("localFunction", LocalFunctionOperation.class);
        map.put("groupAppSort", GroupAppSortOperation.class);
        map.put("selectFile", SelectFileOperation.class);
        map.put("showFile", PreviewFileOperation.class);
        map.put("scanQRCode", ScanQrCodeBasicOperation.class);
        // 'selectOrg' and 'selectOrgs' differ only by the final letter but are unrelated entries
        // bound to different classes. A map lookup matches the whole string, so neither key ever
        // stands in for the other.
        map.put("selectOrg", SelectDepartmentOperation2.class);
        map.put("selectOrgs", SelectOrgsOperation.class);
        map.put("selectLocalFile", SelectLocalFileOperation.class);
        map.put("selectPic", ChooseImageOperation.class);
        map.put("selectPersons", SelectPersons.class);
        map.put("selectPersonsInGroup", SelectGroupPersonsOperation.class);
        map.put("selectDepts", SelectDepartmentOperation.class);
        map.put("gotoMyFile", GotoMyFileOperation.class);
        map.put("createPop", CreatePopOperation.class);
        map.put("closePop", ClosePopOperation.class);
        map.put("getPersonDepartment", PersonOrgInfo2.class);
        map.put("getAdminOpenId", AdminOpenIdsQuery.class);
        map.put("setWebViewTitleBar", TitleBarShowOperation.class);
        map.put("closeWebView", CloseWebViewOperation.class);
        // The location keys 'getLocation', 'startLocation', 'stopLocation' and 'selectLocation'
        // each bind a distinct class. The link between an action name and its behaviour exists
        // only in these put lines, so moving a behaviour to another key means editing the put, not
        // the classes.
        map.put("getLocation", LocationOperation.class);
        map.put("startLocation", StartLocationOperation.class);
        map.put("stopLocation", GetLocationOperation.class);
        map.put("selectLocation", SelectLocationOperation.class);
        map.put("defback", DefBackOperation.class);
        map.put("setDepartmentHeader", SetDeptHeaderOperation.class);
        map.put("clipBoard", ClipBoardOperation.class);
        map.put("freeCall", FreeCallOperation.class);
        map.put("validate", VerifyIdentityOperation.class);
        map.put("orgManage", OrgManageOperation.class);
        map.put("enterpriseAuth", EnterpriseAuthOperation.class);
        map.put("previewImage", PreviewImageOperation.class);
        map.put("selectCloudhubContact", SelectCloudhubContactOperation.class);
        map.put("selectMobileContact", SelectMobileContactOperation.class);
        map.put("resetTitlePopAndDefBack", ResetTitlePopAndDefBackOperation.class);
        map.put("iAppRevision", IAppRevisionOperation.class);
        map.put("gotoLightApp", GotoLightAppOperation.class);
        map.put("recordScreenshotsInfo", RecordScreenshotsInfoOperation.class);
        map.put("companyRename", CompanyRenameOperation.class);
        map.put("loadUrl", LoadUrlOperation.class);
        map.put("selectPhoto", SelectPhotos.class);
        map.put("gotoOpenAppRangeView", GotoOpenAppRangeViewOperation.class);
        map.put("extPersonInfo", OpenUserProfile.class);
        map.put("rotateUI", RotateUiOperation.class);
        map.put("startSignFeedback", CheckInFeedbackOperation.class);
        map.put("startLightApp", LightAppUndertakeOperation.class);
        // The recording and voice keys from here to 'downloadVoice' each map to their own class,
        // and no two of them share one. Start and stop are separate entries, and any link between
        // them is not expressed in the registry.
        map.put("startRecord", StartRecordOperation.class);
        map.put("stopRecord", RecordOperation.class);
        map.put("playVoice", PlayVoiceOperation.class);
        map.put("pauseVoice", PauseVoiceOperation.class);
        map.put("stopVoice", PlayLocalAudioOperation.class);
        // 'uploadVoice' binds the UploadFileOperation imported from the main operation package.
        // The miniapp package's class with the same simple name is registered later under
        // 'miniapp.uploadFile' and is a different class.
        map.put("uploadVoice", UploadFileOperation.class);
        map.put("downloadVoice", DownloadVoiceOperation.class);
        map.put("scanBizCard", CardRecognizeOperation.class);
        map.put("screenShare", InviteJoinGroupOperation.class);
        map.put("getMobileContact", LocalContactDisabled.class);
        map.put("wxPay", WxPayOperation.class);
        map.put("selectGroups", SelectGroupsOperation.class);
        map.put("selectConcernPersons", SelectConcernPersonsOperation.class);
        map.put("mergeMsgRecord", MergeMsgRecordOperation.class);
        map.put("defHomeMainTitleBar", DefHomeMainTitleBarOperation.class);
        map.put("setHomeTabBadge", HomeTabBadgeOperation.class);
        map.put("defTitleBar", DefTitleBarOperation.class);
        map.put("invoice", InvoiceOperation.class);
        map.put("voiceRecognize", VoiceLineOperation.class);
        map.put("voiceAssistant", VoiceInputOperation.class);
        map.put("savePic", SaveImageOperation.class);
        map.put("recognizePhoto", RecognizePhotoOperation.class);
        map.put("addCalendarEvent", AddCalendarEventOperation.class);
        // 'chooseImage' binds ChooseImageOperation2, while 'selectPic' binds ChooseImageOperation
        // from the same package. 'miniapp.chooseImage' binds a third class with that simple name
        // from the miniapp package, so the three keys never share a class even though two of them
        // share a name.
        map.put("chooseImage", ChooseImageOperation2.class);
        map.put("uploadImage", UploadLocalFileOperation.class);
        map.put("downloadImage", DownloadImageOperation.class);
        map.put("dateTimePicker", DateTimePickerOperation.class);
        map.put("showLoading", FlashPopupOperation.class);
        map.put("getWiFi", WifiList.class);
        map.put("selectAnyLocation", CheckPointSetOperation.class);
        map.put("commonRoute", CommonRouteOperation.class);
        map.put("getPhoneOSInfo", PhoneInfo.class);
        map.put("voidceChanger", AudioProcessOperation.class);
        map.put("voiceSynthesize", TextToSpeech.class);
        map.put("selectBusinessUnits", SelectBusinessUnitsOperation.class);
        map.put("keepScreenOn", KeepScreenOnOperation.class);
        map.put("selectRoles", SelectRolesOperation.class);
        map.put("getLanguage", LanguageQuery.class);
        map.put("getCalenderEvent", GetCalendarEventOperation.class);
        map.put("queryCalenderAccounts", QueryCalendarAccountsOperation.class);
        map.put("reloadWebView", ReloadWebViewOperation.class);
        map.put("showTopMenu", TopMenuOperation.class);
        map.put("startSpeechRecognize", SpeechRecognizeOperation.class);
        map.put("stopSpeechRecognize", SpeechStopOperation.class);
        // ShareOperation is also registered under 'share'. Both keys resolve to the same Class
        // object, so any difference in handling between them cannot come from which class the
        // registry returns.
        map.put("shareMiniprogram", ShareOperation.class);
        map.put("launchMiniprogram",LaunchMiniprogramOperation.class);
        map.put("selectPersonsInRole", SelectPersonsInRoles.class);
        map.put("setCallBackData", CallbackOperation.class);
        map.put("assist", CheckSchemeOperation.class);
        map.put("todoList", OpenTodoNoticeOperation.class);
        map.put("checkJsApi", JsApiCheckOperation.class);
        map.put("signaturePad", SignatureOperation.class);
        map.put("recordEditer", RecordEditerOperation.class);
        map.put("webViewScreenshot", SaveScreenshotOperation.class);
        map.put("webViewScreenshotAdvanced", WebViewScreenshotAdvancedOperation.class);
        map.put("getLocalImgData", LocalImageData.class);
        // DoubleLineCheck is bound to both the set key and the get key. A lookup under either name
        // yields the same class, so telling the two requests apart is not done by this registry.
        map.put("setWorkBenchAppLine", DoubleLineCheck.class);
        map.put("getWorkBenchAppLine", DoubleLineCheck.class);
        map.put("defClose", DefCloseOperation.class);
        map.put("getWxInvoiceCards", GetWxInvoiceCardsOperation.class);
        map.put("updateApp", CheckHybridAppUpdateOperation.class);
        // 'selectDIYOrg' reuses SelectDepartmentOperation, which is already bound to
        // 'selectDepts'. Both keys return the same class, while 'selectOrg' above uses the
        // separate SelectDepartmentOperation2.
        map.put("selectDIYOrg", SelectDepartmentOperation.class);
        map.put("selectPersonsInOrg", SelectOrgPersonsOperation.class);
        // The portal keys bind classes from the galvonex portal package into the same map as the
        // runtime operations. They have no prefix, so they share one flat namespace with every
        // other plain key here.
        map.put("setPortalList", SetPortalListOperation.class);
        map.put("changePortal", ChangePortalOperation.class);
        map.put("showPortalHeader", ShowPortalHeaderOperation.class);
        map.put("hidePortalHeader", HidePortalHeaderOperation.class);
        map.put("configPortal", ConfigPortalOperation.class);
        // The 'elbs.' prefix is just part of the key string. The map treats 'elbs.collectData'
        // exactly like a plain key and does no grouping or prefix matching, so a key without the
        // prefix would be a separate, unrelated entry.
        map.put("elbs.collectData", ElbsCollectDataOperation.class);
        map.put("elbs.removeData", ElbsRemoveDataOperation.class);
        map.put("elbs.queryData", ElbsQueryDataOperation.class);
        map.put("getFeatures",FeatureQuery.class);
        map.put("getWaterMarkText", WatermarkOperation.class);
        map.put("getTicket", MiniAppTicketOperation.class);
        map.put("setNavigationBarTitle", SetNavTitleOperation.class);
        map.put("setNavigationBarColor", SetNavColorOperation.class);
        map.put("createOperationSheet", ForwardOperation.class);
        map.put("getMiniAppInfo", AppInfoOperation.class);
        // 'miniapp.request' and 'miniapp.request.action' are distinct keys bound to different
        // classes. A Map lookup compares whole strings, so a request for the longer key never
        // falls back to the shorter one, and the shorter one never matches the longer.
        map.put("miniapp.request", MiniappRequestOperation.class);
        map.put("miniapp.request.action", AbortTaskOperation.class);
        map.put("miniapp.chooseFile", TempFilesOperation.class);
        // The fully qualified name is needed because the simple name ChooseImageOperation is
        // already imported from the main operation package. Importing the miniapp class as well
        // would be a compile error, so it is named by its full path here.
        map.put("miniapp.chooseImage", com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.ChooseImageOperation.class);
        // Named in full for the same reason as the line above: UploadFileOperation is already
        // imported from the main operation package and is used under 'uploadVoice'.
        map.put("miniapp.uploadFile", com.dornemex.xuntong.lightapp.runtime.sa.operation.miniapp.UploadFileOperation.class);
        // 'miniapp.checkUpdate.action' and 'miniapp.checkUpdate' are separate keys, so the order
        // of these two puts does not matter. Neither put replaces the other.
        map.put("miniapp.checkUpdate.action", UpdateCheckOperation.class);
        map.put("miniapp.checkUpdate", MiniAppCheckOperation.class);
        // PageLocation comes from the web callback package rather than an operation package. It is
        // accepted only because the map's bound requires, and the compiler checks, that it extends
        // BaseJsOperation.
        map.put("getCurrentPageLocation", PageLocation.class);
    }

    /**
     * Fills the second registry, whose bound Class<? extends BaseOperation> is checked at compile
     * time just like the first. Every key here carries a dotted prefix, and none of them appears
     * in registerBaseJsOperation. Because the two maps are separate objects, entries here can
     * never replace entries there.
     */
    @Override
    public void registerBaseOperation(Map<String, Class<? extends BaseOperation>> map) {
        // The 'runtime.' keys come first; each binds a class from the ticket package.
        map.put("runtime.auth", CheckTicketOperation.class);
        map.put("runtime.jsReady", NotifyOperation.class);
        // The 'ui.' keys bind classes from the ui and cloudoffice packages. The prefix is part of
        // the key and does not decide which package the class comes from: 'ui.navigate' resolves
        // to GoBackOperation from cloudoffice.
        map.put("ui.changeNavStyle", NavStyleOperation.class);
        map.put("ui.toast", ToastOperation.class);
        map.put("ui.navigate", GoBackOperation.class);
        map.put("ui.webViewPaddingTop", UiWebViewPaddingTopOperation.class);
        // The eight 'cloudoffice.' keys each bind a different class from the cloudoffice package.
        // As everywhere in this map, the string after the prefix must match exactly for a lookup
        // to find the class.
        map.put("cloudoffice.request", RequestOperation.class);
        map.put("cloudoffice.getRoleType", RoleOperation.class);
        map.put("cloudoffice.clearCardNotify", ReloadPageOperation.class);
        map.put("cloudoffice.showCardNotify", ScrollTopOperation.class);
        map.put("cloudoffice.checkAppAuth", CheckAppAuthOperation.class);
        map.put("cloudoffice.textShareClosed", DismissOperation.class);
        map.put("cloudoffice.downloadPic", DownloadPicOperation.class);
        map.put("cloudoffice.checkWorkbenchUpdate", OpenHybridOperation.class);
        // The 'bluetooth.' keys from here to the end of the next group each bind one class. The
        // registry makes no distinction between action-style names and names beginning with 'on';
        // every one of them is a plain key and Class pair.
        map.put("bluetooth.openBluetoothAdapter", RequestBluetoothEnableOperation.class);
        map.put("bluetooth.closeBluetoothAdapter", CloseBluetoothAdapterOperation.class);
        map.put("bluetooth.getBluetoothAdapterState", GetBluetoothAdapterStateOperation.class);
        map.put("bluetooth.startBluetoothDevicesDiscovery", StartBluetoothDevicesDiscoveryOperation.class);
        map.put("bluetooth.stopBluetoothDevicesDiscovery", StopBluetoothDiscoveryOperation.class);
        map.put("bluetooth.getBluetoothDevices", GetBluetoothDevicesOperation.class);
        map.put("bluetooth.getConnectedBluetoothDevices", GetConnectedBluetoothDevicesOperation.class);
        map.put("bluetooth.createBLEConnection", CreateBleConnectionOperation.class);
        map.put("bluetooth.closeBLEConnection", CloseBleConnectionOperation.class);
        map.put("bluetooth.getBLEDeviceServices", GetBleDeviceServicesOperation.class);
        map.put("bluetooth.getBLEDeviceCharacteristics", GetBleDeviceCharacteristicsOperation.class);
        map.put("bluetooth.readBLECharacteristicValue", ReadBleCharacteristicValueOperation.class);
        map.put("bluetooth.writeBLECharacteristicValue", WriteBleCharacteristicValueOperation.class);
        map.put("bluetooth.notifyBLECharacteristicValueChange", NotifyBleCharacteristicChangeOperation.class);
        // 'bluetooth.BLEPrint' uses upper case after the prefix, and a lookup must use that exact
        // case to find BlePrintOperation.
        map.put("bluetooth.BLEPrint", BlePrintOperation.class);
        // Keys beginning with 'bluetooth.on' are stored just like the other bluetooth keys. Each
        // resolves to the class named in its put, and no listener or callback is set up here.
        map.put("bluetooth.onBluetoothAdapterStateChange", OpenBluetoothAdapterOperation.class);
        map.put("bluetooth.onBluetoothDeviceFound", CloseBluetoothAdapterNoActivityOperation.class);
        map.put("bluetooth.onBLEConnectionStateChange", GetBluetoothAdapterStateNoActivityOperation.class);
        map.put("bluetooth.onBLECharacteristicValueChange", ReleaseBluetoothResourcesOperation.class);
        map.put("bluetooth.onBluetoothConnectionStateChange", ReleaseBleConnectionsOperation.class);

        // Three more 'bluetooth.' keys, set apart only by a blank line; they go into the same map
        // as the bluetooth keys above.
        map.put("bluetooth.writeBluetoothDevice", WriteBluetoothOperation.class);
        map.put("bluetooth.getBondDevice", StopSubscribeOperation.class);
        map.put("bluetooth.closeBluetoothConnection", StartSubscribeOperation.class);

        // The five 'video.' keys map to classes from the video package, one class per key.
        map.put("video.startRecord", VideoStartRecordOperation.class);
        map.put("video.upload", VideoUploadOperation.class);
        map.put("video.download", VideoDownloadOperation.class);
        map.put("video.play", VideoPlayOperation.class);
        map.put("video.select", VideoSelectOperation.class);
        // The four 'storage.' keys each bind their own class from the storage package. These are
        // the last entries written, and they replace any value already present for these keys in
        // the supplied map.
        map.put("storage.getItem", StorageGetOperation.class);
        map.put("storage.setItem", StorageSetOperation.class);
        map.put("storage.removeItem", StorageRemoveOperation.class);
        map.put("storage.clear", ClearStorageOperation.class);
    }
}
