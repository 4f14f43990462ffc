/*
 * Builds and sends the meeting server's requests. Each public method picks an endpoint under one
 * of three path prefixes, a result type and the body pairs, and hands them to build, which turns
 * the alternating key/value arguments into JSON body fields. post enqueues the request with a
 * callback, observe wraps it as an Observable that yields the parsed result, and stateOr swaps the
 * result type when the callback is a MeetingCallback. createMeeting and getMyRoomList build their
 * requests directly, while requestTargetUsers and requestCommentPage tag theirs before enqueueing.
 */
package com.zennoria.meeting.call.request;

import com.google.gson.reflect.TypeToken;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.meeting.common.request.ObjectJsonListRequest;
import com.galvonex.meeting.common.request.ObjectJsonRequest;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.zennoria.meeting.call.ui.file.ShareFileCtoModel;
import com.zennoria.meeting.call.ui.file.ShareFileListCtoModel;

import org.json.JSONArray;

import java.util.Collection;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * The meeting server's API. Every request posts a JSON body of the given key/value pairs to the
 * app's server; callback requests return the request id (for NetworkManager.cancelRequest) and
 * answer on the main thread, Observable requests run on the io scheduler and fail with the
 * NetworkException of the response.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MeetingRequestApi {
    // The three prefixes are joined with an endpoint name and passed to UrlUtils.buildUrl, which
    // makes the full server address.
    private static final String MEETING = "openapi/client/v1/meeting/api/meeting/";
    private static final String SHARE_FILE = "openapi/client/v1/meeting/api/shareFile/";
    private static final String LIVE = "openapi/client/v1/livestream/api/";

    private MeetingRequestApi() {
    }

    // keyValues alternates key and value. The loop stops before a key with no value, so an odd
    // trailing key is ignored, and a key that is not a String throws ClassCastException. A
    // Collection value becomes a JSONArray; any other value, null included, is handed over as is.
    // For example, ("meetingId", "r1", "userIds", [a, b]) gives the fields meetingId = "r1" and
    // userIds = ["a","b"].
    private static ObjectJsonRequest build(String path, Response.ResponseCallback callback, Class<?> resultType, Object... keyValues) {
        ObjectJsonRequest request = new ObjectJsonRequest(UrlUtils.buildUrl(path), callback, null, resultType);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            request.addPostJsonParam((String) keyValues[i], value instanceof Collection ? new JSONArray((Collection) value) : value);
        }
        return request;
    }

    private static String post(String path, Response.ResponseCallback callback, Class<?> resultType, Object... keyValues) {
        // Returns what NetworkManager.enqueue gives back for the built request.
        return NetworkManager.getInstance().enqueue(build(path, callback, resultType, keyValues));
    }

    private static <T> Observable<T> observe(String path, Class<T> resultType, Object... keyValues) {
        // The request carries no callback; the result reaches subscribers through the stream
        // instead.
        return NetworkManager.getInstance().rxRequest(build(path, null, resultType, keyValues))
                .map(new Function<Response<T>, T>() {
                    @Override
                    public T apply(Response<T> response) throws Exception {
                        // Throwing here turns an unsuccessful response into the stream's error, so
                        // subscribers see it in onError, and onNext only ever receives a
                        // successful result.
                        if (!response.isSuccess()) {
                            throw response.getError();
                        }
                        return response.getResult();
                    }
                });
    }

    /**
     * A MeetingCallback reads the meeting state the server answers with; other callbacks get the
     * given type.
     */
    private static Class<?> stateOr(Response.ResponseCallback callback, Class<?> resultType) {
        // Used by quitMeeting, removeAttendee, kickAttendee, stopShareFile and stopScreenShare.
        // With a MeetingCallback these parse the answer as MeetingStateBean; any other callback
        // gets resultType, which is String in each of those calls.
        return callback instanceof MeetingCallback ? MeetingStateBean.class : resultType;
    }

    // ---- meeting ----

    public static String createMeeting(int meetingType, List<String> userIds, boolean muteRing, String groupId, Response.ResponseCallback callback) {
        // Fills an EstablishCtoInfo with the device's supported video type from VideoViewManager,
        // leaving two of its fields null, and sends it through the other overload.
        return createMeeting(new EstablishCtoInfo(meetingType, muteRing, userIds, groupId, null, null,
                com.zennoria.meeting.sdk.basis.manager.VideoViewManager.getInstance().getSupportType()), callback);
    }

    public static String createMeeting(EstablishCtoInfo info, Response.ResponseCallback callback) {
        // The whole info object is the body here instead of key/value pairs, so build is not used.
        ObjectJsonRequest request = new ObjectJsonRequest(UrlUtils.buildUrl(MEETING + "create.json"), callback, info, MeetingCtoModel.class);
        return NetworkManager.getInstance().enqueue(request);
    }

    public static String joinMeeting(String roomId, Response.ResponseCallback callback) {
        // Sends meetingId plus the same support value as createMeeting, and parses the answer as
        // MeetingCtoModel.
        return post(MEETING + "join.json", callback, MeetingCtoModel.class, "meetingId", roomId,
                "support", com.zennoria.meeting.sdk.basis.manager.VideoViewManager.getInstance().getSupportType());
    }

    /**
     * Tells the server the user enters the room (after the media room is joined or created).
     */
    public static String joinMeeting(String roomId, String joinRoomId, boolean mikeOpen, String password, Response.ResponseCallback callback) {
        // The mike flag travels as 1 or 0; the password is passed unchanged, null included.
        return post(MEETING + "enter.json", callback, JoinCtoModel.class, "meetingId", roomId, "roomId", joinRoomId,
                "mikeStatus", mikeOpen ? 1 : 0, "password", password);
    }

    public static String notifyCreateRoom(String roomId, boolean success, Response.ResponseCallback callback) {
        // Unlike most flags in this class, success travels as a JSON boolean instead of 1 or 0;
        // notifyJoinRoom does the same.
        return post(MEETING + "createRoomResult.json", callback, JoinCtoModel.class, "meetingId", roomId, "success", success);
    }

    public static String notifyJoinRoom(String roomId, boolean success, Response.ResponseCallback callback) {
        return post(MEETING + "joinRoomResult.json", callback, JoinCtoModel.class, "meetingId", roomId, "success", success);
    }

    public static String rejoin(String roomId, boolean mikeOpen, boolean deviceOpen, Response.ResponseCallback callback) {
        // Both device flags are turned into 1 or 0.
        return post(MEETING + "rejoin.json", callback, ReJoinCtoModel.class, "meetingId", roomId,
                "mikeStatus", mikeOpen ? 1 : 0, "deviceStatus", deviceOpen ? 1 : 0);
    }

    public static String quitMeeting(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "quit.json", callback, stateOr(callback, String.class), "meetingId", roomId);
    }

    public static String destroyMeeting(String roomId, String preOperatorId, Response.ResponseCallback callback) {
        // preOperatorId is sent next to the room id, and the answer is parsed as
        // MeetingDestroyCtoModel.
        return post(MEETING + "destroy.json", callback, MeetingDestroyCtoModel.class, "meetingId", roomId, "preOperatorId", preOperatorId);
    }

    public static String rejectMeeting(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "reject.json", callback, String.class, "meetingId", roomId);
    }

    public static String sendHeartbeat(String roomId, String uid, int mikeStatus, int cameraStatus, Response.ResponseCallback callback) {
        // mikeStatus and cameraStatus are sent as the caller's ints without conversion; the answer
        // is a MeetingStateBean.
        return post(MEETING + "heartbeat.json", callback, MeetingStateBean.class, "meetingId", roomId, "uid", uid,
                "mikeStatus", mikeStatus, "cameraStatus", cameraStatus);
    }

    public static String getRoomStatus(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "roomStatus.json", callback, RoomStatusModel.class, "meetingId", roomId);
    }

    /**
     * The room the current user is in, if any.
     */
    public static String queryRoomStatus(Response.ResponseCallback callback) {
        // No key/value pairs are given, so nothing is added to the body; the server identifies the
        // user by itself.
        return post(MEETING + "myRoomStatus.json", callback, RoomStatusModel.class);
    }

    /**
     * The running meetings the current user may join; answers on the calling thread.
     */
    public static Response<List<RoomModel>> getMyRoomList() {
        // Uses the request's own post() instead of enqueue and returns the Response, so the caller
        // checks success. The TypeToken keeps the List<RoomModel> element type for parsing.
        return new ObjectJsonListRequest<RoomModel>(UrlUtils.buildUrl(MEETING + "myRoomList.json"), null, null,
                new TypeToken<List<RoomModel>>() {
                }).post();
    }

    public static String notifyLocalCalling(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "localCalling.json", callback, String.class, "meetingId", roomId);
    }

    public static String getSubtitleSwitch(String roomId, Response.ResponseCallback callback) {
        // Reads the room's subtitle switch; switchSubtitle sets it, sending open as 1 or 0.
        return post(MEETING + "getSubtitleSwitch.json", callback, SubtitleSwitchCtoModel.class, "meetingId", roomId);
    }

    public static String switchSubtitle(String roomId, boolean open, Response.ResponseCallback callback) {
        return post(MEETING + "switchSubtitle.json", callback, String.class, "meetingId", roomId, "subtitleSwitch", open ? 1 : 0);
    }

    /**
     * Speech recognition of one piece (base64 PCM, 16 kHz mono) of the local microphone's sound.
     */
    public static String recognizeSpeech(String roomId, String audio, int index, Response.ResponseCallback callback) {
        // property is the JSON text of a new JDProperty, made by the shared GsonHolder Gson and
        // sent as a string field, not a nested object. audio is sent as the caller gives it, and
        // index orders the pieces.
        return post(MEETING + "recognize.json", callback, com.zennoria.meeting.call.recognize.JDRecognizeCtoModel.class,
                "meetingId", roomId, "index", index, "audio", audio,
                "property", com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder.getDefaultGson().toJson(new JDProperty()));
    }

    public static String requestSetRoomLocked(String roomId, int locked, Response.ResponseCallback callback) {
        // locked is sent as the caller's int, unconverted.
        return post(MEETING + "lock.json", callback, String.class, "meetingId", roomId, "locked", locked);
    }

    public static String updateTitle(String roomId, String title, Response.ResponseCallback callback) {
        return post(MEETING + "updateTitle.json", callback, String.class, "meetingId", roomId, "title", title);
    }

    // ---- attendees ----

    public static String inviteUsers(String roomId, List<String> userIds, Response.ResponseCallback callback) {
        // The userIds list becomes a JSON array in build.
        return post(MEETING + "invite.json", callback, String.class, "meetingId", roomId, "userIds", userIds);
    }

    public static String requestReInvite(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "reInvite.json", callback, ReInviteCtoModel.class, "meetingId", roomId);
    }

    public static String removeAttendee(String roomId, String userId, Response.ResponseCallback callback) {
        // stateOr picks the result type here and in kickAttendee.
        return post(MEETING + "removeUser.json", callback, stateOr(callback, String.class), "meetingId", roomId, "userId", userId);
    }

    public static String kickAttendee(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "kick.json", callback, stateOr(callback, String.class), "meetingId", roomId, "userId", userId);
    }

    public static String transferHost(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "transferHost.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String transferHostAndQuit(String roomId, String userId, Response.ResponseCallback callback) {
        // Same body as transferHost, sent to a different endpoint.
        return post(MEETING + "transferHostAndQuit.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String muteAll(String roomId, Response.ResponseCallback callback) {
        // Only the room id is sent; no user is named.
        return post(MEETING + "muteAll.json", callback, String.class, "meetingId", roomId);
    }

    public static String setAttendeeMute(String roomId, boolean mute, String userId, Response.ResponseCallback callback) {
        // mute is sent as 1 or 0 next to the user id.
        return post(MEETING + "muteUser.json", callback, String.class, "meetingId", roomId, "mute", mute ? 1 : 0, "userId", userId);
    }

    public static String forbidSpeak(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "forbidSpeak.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String closeAttendeeCamera(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "closeCamera.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String closeAttendeeMic(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "closeMike.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String getUserStatusList(String roomId, Response.ResponseCallback callback) {
        // This and getConMikeList call the same endpoint, one with a callback and one as an
        // Observable.
        return post(MEETING + "conMikeList.json", callback, MeetingUserStatusListModel.class, "meetingId", roomId);
    }

    public static Observable<MeetingUserStatusListModel> getConMikeList(String roomId) {
        return observe(MEETING + "conMikeList.json", MeetingUserStatusListModel.class, "meetingId", roomId);
    }

    public static Observable<MeetingUserStatusListModel> getOnlineList(String roomId, int pageSize) {
        // Passing null for both cursor values asks for the first page.
        return getMoreOnlineList(roomId, null, null, pageSize);
    }

    /**
     * The page after the user with lastId who joined at lastJoinTime; null for the first page.
     */
    public static Observable<MeetingUserStatusListModel> getMoreOnlineList(String roomId, String lastId, Long lastJoinTime, int pageSize) {
        // lastJoinTime is a boxed Long so that null can be passed for the first page; lastId and
        // lastJoinTime together form the paging cursor.
        return observe(MEETING + "onlineList.json", MeetingUserStatusListModel.class, "meetingId", roomId,
                "lastId", lastId, "lastJoinTime", lastJoinTime, "pageSize", pageSize);
    }

    public static Observable<MeetingUserStatusListModel> getOfflineList(String roomId, String lastId, Long lastJoinTime, int pageSize) {
        // Pages the same way as getMoreOnlineList, on the offline endpoint.
        return observe(MEETING + "offlineList.json", MeetingUserStatusListModel.class, "meetingId", roomId,
                "lastId", lastId, "lastJoinTime", lastJoinTime, "pageSize", pageSize);
    }

    public static Observable<MeetingUserStatusListModel> getApplyList(String roomId, int pageSize) {
        // Sends no cursor, only the page size.
        return observe(MEETING + "applyList.json", MeetingUserStatusListModel.class, "meetingId", roomId, "pageSize", pageSize);
    }

    public static String requestTargetUsers(String roomId, String tag, Response.ResponseCallback callback) {
        // The request is built, then tagged, then enqueued, because post() would enqueue it before
        // a tag could be set.
        ObjectJsonRequest request = build(MEETING + "targetUsers.json", callback, TargetCtoModel.class, "meetingId", roomId);
        request.setTag(tag);
        return NetworkManager.getInstance().enqueue(request);
    }

    // ---- local devices, speaking ----

    public static String requestLink(String roomId, Response.ResponseCallback callback) {
        // Only the room id is sent; the answer is read as String.
        return post(MEETING + "link.json", callback, String.class, "meetingId", roomId);
    }

    public static String openDevice(String roomId, boolean mikeOpen, boolean cameraOpen, boolean deviceOpen, Response.ResponseCallback callback) {
        // All three device flags become 1 or 0.
        return post(MEETING + "openDevice.json", callback, String.class, "meetingId", roomId, "mikeStatus", mikeOpen ? 1 : 0,
                "cameraStatus", cameraOpen ? 1 : 0, "deviceStatus", deviceOpen ? 1 : 0);
    }

    public static String updateDevice(String roomId, String uid, boolean cameraOpen, boolean deviceOpen, Response.ResponseCallback callback) {
        // Sends the camera and device flags as 1 or 0, but no mike flag.
        return post(MEETING + "updateDevice.json", callback, String.class, "meetingId", roomId, "uid", uid,
                "cameraStatus", cameraOpen ? 1 : 0, "deviceStatus", deviceOpen ? 1 : 0);
    }

    public static String apply(String roomId, Response.ResponseCallback callback) {
        // apply and cancelApply send only the room id; the decline and agree calls below add the
        // applicant's user id.
        return post(MEETING + "apply.json", callback, String.class, "meetingId", roomId);
    }

    public static String cancelApply(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "cancelApply.json", callback, String.class, "meetingId", roomId);
    }

    public static String declineMikeApply(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "declineApply.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String agreeMikeApply(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "agreeApply.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String inviteConMike(String roomId, String userId, Response.ResponseCallback callback) {
        // inviteConMike and revokeMike both name the target user by userId.
        return post(MEETING + "inviteConMike.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    public static String revokeMike(String roomId, String userId, Response.ResponseCallback callback) {
        return post(MEETING + "revokeMike.json", callback, String.class, "meetingId", roomId, "userId", userId);
    }

    // ---- sharing ----

    public static String startShareFile(String roomId, String fileId, Response.ResponseCallback callback) {
        // Uses the SHARE_FILE prefix; stopShareFile sends the same pair to end.json.
        return post(SHARE_FILE + "start.json", callback, String.class, "meetingId", roomId, "fileId", fileId);
    }

    public static String stopShareFile(String roomId, String fileId, Response.ResponseCallback callback) {
        // stateOr picks the result type, as for the other stop and leave calls.
        return post(SHARE_FILE + "end.json", callback, stateOr(callback, String.class), "meetingId", roomId, "fileId", fileId);
    }

    public static String queryShareFile(String roomId, String shareId, Response.ResponseCallback callback) {
        // Looks up a share by shareId, not fileId.
        return post(SHARE_FILE + "getFilePageAndIndex.json", callback, ShareFileCtoModel.class, "meetingId", roomId, "shareId", shareId);
    }

    public static String flipPage(String roomId, String shareId, int pageIndex, Response.ResponseCallback callback) {
        // pageIndex is sent unchanged next to the shareId.
        return post(SHARE_FILE + "setCurrentPageIndex.json", callback, String.class, "meetingId", roomId, "shareId", shareId,
                "pageIndex", pageIndex);
    }

    public static String getShareFileList(String roomId, Response.ResponseCallback callback) {
        // The list is parsed as ShareFileListCtoModel.
        return post(SHARE_FILE + "list.json", callback, ShareFileListCtoModel.class, "meetingId", roomId);
    }

    /**
     * Adds a document (chosen in the selector) to the meeting's files; the server converts it and
     * answers with the new file entry.
     */
    public static String sendFile(String roomId, String fileId, String fileName, Response.ResponseCallback callback) {
        return post(SHARE_FILE + "upload.json", callback, ShareFileCtoModel.class, "meetingId", roomId, "fileId", fileId,
                "fileName", fileName);
    }

    public static String deleteFile(String roomId, String fileId, Response.ResponseCallback callback) {
        // Removes a file by its fileId; the answer is read as String.
        return post(SHARE_FILE + "delete.json", callback, String.class, "meetingId", roomId, "fileId", fileId);
    }

    public static String stopScreenShare(String roomId, Response.ResponseCallback callback) {
        // Screen sharing is stopped under the MEETING prefix, not SHARE_FILE.
        return post(MEETING + "stopScreenShare.json", callback, stateOr(callback, String.class), "meetingId", roomId);
    }

    public static String requestShareLink(String roomId, Response.ResponseCallback callback) {
        // The link, group-share and relate-group calls each send only the room id and differ in
        // endpoint and result model.
        return post(MEETING + "shareLink.json", callback, ShareCtoModel.class, "meetingId", roomId);
    }

    public static String requestShareGroup(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "shareGroup.json", callback, ShareGroupCtoModel.class, "meetingId", roomId);
    }

    public static String requestRelateGroup(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "relateGroup.json", callback, RelateGroupCtoModel.class, "meetingId", roomId);
    }

    public static String relateInvitedPersons(String roomId, Collection<String> userIds, Response.ResponseCallback callback) {
        // userIds may be any Collection, such as a set; build turns it into a JSON array.
        return post(MEETING + "relateInvited.json", callback, RelateGroupCtoModel.class, "meetingId", roomId, "userIds", userIds);
    }

    public static String requestPhoneTip(String roomId, Response.ResponseCallback callback) {
        // The phone and message tip calls each send only the room id.
        return post(MEETING + "phoneTip.json", callback, String.class, "meetingId", roomId);
    }

    public static String requestMsgTip(String roomId, Response.ResponseCallback callback) {
        return post(MEETING + "msgTip.json", callback, String.class, "meetingId", roomId);
    }

    // ---- live ----

    /**
     * Sends a live comment; type 0 is text and 1 is a like. The server pushes it back to everyone
     * in the room (including the sender) as a sendMessage event.
     */
    public static String sendComment(String roomId, String msg, int type, Response.ResponseCallback callback) {
        // msg and type are sent unchanged under the LIVE prefix.
        return post(LIVE + "comment/send.json", callback, String.class, "meetingId", roomId, "msg", msg, "type", type);
    }

    public static String requestComments(String roomId, Response.ResponseCallback callback) {
        // A null tag gives an untagged request on the same path.
        return requestCommentPage(roomId, null, callback);
    }

    public static String requestCommentPage(String roomId, String tag, Response.ResponseCallback callback) {
        // As in requestTargetUsers, the tag is set between build and enqueue.
        ObjectJsonRequest request = build(LIVE + "comment/list.json", callback, CommentCtoModel.class, "meetingId", roomId);
        request.setTag(tag);
        return NetworkManager.getInstance().enqueue(request);
    }

    public static String getMuteUsers(String roomId, Response.ResponseCallback callback) {
        // The mute list comes back in the same model as the attendee lists.
        return post(LIVE + "mute/list.json", callback, MeetingUserStatusListModel.class, "meetingId", roomId);
    }

    public static String updateMuteAll(String roomId, boolean muted, Response.ResponseCallback callback) {
        // Room-wide mute flag, sent as 1 or 0; updateUserMute adds the user id.
        return post(LIVE + "mute/all.json", callback, String.class, "meetingId", roomId, "mute", muted ? 1 : 0);
    }

    public static String updateUserMute(String roomId, boolean muted, String userId, Response.ResponseCallback callback) {
        return post(LIVE + "mute/user.json", callback, String.class, "meetingId", roomId, "mute", muted ? 1 : 0, "userId", userId);
    }

    public static String getPrivacy(String roomId, Response.ResponseCallback callback) {
        // The answer is parsed as MeetingPrivacy.
        return post(LIVE + "privacy/get.json", callback, MeetingPrivacy.class, "meetingId", roomId);
    }

    /**
     * The scope travels as the value MeetingPrivacy.privacy holds: 0 when everyone may watch, 3
     * when only people with the link may.
     */
    public static String updatePrivacyScope(String roomId, boolean lookAll, Response.ResponseCallback callback) {
        // lookAll is turned into the privacy value here, while updateForward and
        // updateDisplayConnect send their ints as given.
        return post(LIVE + "privacy/scope.json", callback, String.class, "meetingId", roomId, "privacy", lookAll ? 0 : 3);
    }

    /** forward is 1 to allow forwarding the live link and 0 to forbid it. */
    public static String updateForward(String roomId, int forward, Response.ResponseCallback callback) {
        return post(LIVE + "privacy/forward.json", callback, String.class, "meetingId", roomId, "forward", forward);
    }

    /** displayConnect is 1 to show the connected members to the audience and 0 to hide them. */
    public static String updateDisplayConnect(String roomId, int displayConnect, Response.ResponseCallback callback) {
        // displayConnect is passed through unchanged.
        return post(LIVE + "privacy/displayConnect.json", callback, String.class, "meetingId", roomId,
                "displayConnect", displayConnect);
    }
}
