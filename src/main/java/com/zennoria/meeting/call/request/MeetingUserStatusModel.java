/*
 * Models one meeting participant: identity plus camera, mike, connection and call status inherited
 * from MemberBaseModel, along with local-only invite and apply times, volume and an optional
 * PersonDetail. The constructor is private, so instances come only from the generate factories,
 * clone and copy. Identity is the userId alone, so equals and hashCode ignore every status field.
 * equalConMikeStatus, equalGuestStatus and equalHandUpStatus each pair with a get*Payload method
 * that puts one Bundle key for each aspect that differs. Display getters fall back from Me or
 * PersonDetail to the inherited fields and then to empty strings.
 */
package com.zennoria.meeting.call.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.app.context.AppConstants;
import com.galvonex.request.IProguardKeeper;
import com.zennoria.meeting.call.helper.CallHelper;

import java.io.Serializable;
import java.util.Objects;

public class MeetingUserStatusModel extends MemberBaseModel implements IProguardKeeper, Serializable, Cloneable {

    /**
     * Builds the signed-in user's row from Me, with the uid taken from CallHelper's current uid.
     * Status and inviteTime are not touched.
     */
    public static MeetingUserStatusModel generate(Me me, int cameraStatus, int mikeStatus, boolean isConMike) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.personDetail = me.getMe();
        model.userId = me.getUserId();
        model.cameraStatus = cameraStatus;
        model.mikeStatus = mikeStatus;
        // Connected or not, in the values isConMike and isValidConMikeStatus expect.
        model.conMikeStatus = isConMike ? CON_MIKE_STATUS_CONNECTED : CON_MIKE_STATUS_NONE;
        model.uid = CallHelper.getInstance().getCurrentUid();
        return model;
    }

    /**
     * Sets only userId, so isMe, equals and getPersonName (which falls back to the id) work before
     * any status arrives.
     */
    public static MeetingUserStatusModel generate(String userId) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        return model;
    }

    public static MeetingUserStatusModel generate(String userId, PersonDetail personDetail) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        model.personDetail = personDetail;
        return model;
    }

    /**
     * The only factory that sets status, so rows from the other factories never count as calling
     * unless the inherited default is 6.
     */
    public static MeetingUserStatusModel generate(String userId, PersonDetail personDetail, String uid, int cameraStatus, int mikeStatus, int conMikeStatus, int status) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        model.personDetail = personDetail;
        model.uid = uid;
        model.cameraStatus = cameraStatus;
        model.mikeStatus = mikeStatus;
        model.conMikeStatus = conMikeStatus;
        model.status = status;
        return model;
    }

    /**
     * Sets ids and media state without a PersonDetail, so the name and avatar come from the
     * inherited fields.
     */
    public static MeetingUserStatusModel generate(String userId, String uid, int cameraStatus, int mikeStatus) {
        MeetingUserStatusModel model = new MeetingUserStatusModel();
        model.userId = userId;
        model.uid = uid;
        model.cameraStatus = cameraStatus;
        model.mikeStatus = mikeStatus;
        return model;
    }

    public static boolean isConMike(int conMikeStatus) {
        return conMikeStatus == CON_MIKE_STATUS_CONNECTED;
    }

    /**
     * Accepts only the connected and none constants; any other int is rejected.
     */
    public static boolean isValidConMikeStatus(int conMikeStatus) {
        return conMikeStatus == CON_MIKE_STATUS_CONNECTED || conMikeStatus == CON_MIKE_STATUS_NONE;
    }

    /**
     * Window of 30000 ms used by both isInviting and isLocalInviting.
     */
    private static final long INVITING_TIME = 30 * 1000;
    private PersonDetail personDetail;
    /**
     * Only setLocalInvite writes this field, always to true, and nothing in this class resets it,
     * so only the 30 s window in isLocalInviting ends a local invite.
     */
    private boolean beInvitedByLocal = false;
    private long localInviteTime;
    private long localApplyTime;

    private int volume = 0;

    private MeetingUserStatusModel() {

    }

    @Override
    public MeetingUserStatusModel clone() {
        MeetingUserStatusModel model = null;
        // If super.clone throws CloneNotSupportedException, the stack trace is printed and null is
        // returned.
        try{
            model = (MeetingUserStatusModel)super.clone();
        }catch(CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * A PersonDetail is enough on its own. Without one, companyName, photoUrl and name must all be
     * non-empty.
     */
    public boolean containUserInfo() {
        if (personDetail != null) {
            return true;
        }
        return !TextUtils.isEmpty(companyName) && !TextUtils.isEmpty(photoUrl) && !TextUtils.isEmpty(name);
    }

    /**
     * 生成一个mike 和 camera 更新的副本，并清除申请状态
     */
    public MeetingUserStatusModel copy(int mikeStatus, int cameraStatus, int conMikeStatus) {
        // Works on a clone, so the original row is unchanged. Clearing apply-mike means
        // equalHandUpStatus against the original is false whenever the original was applying.
        MeetingUserStatusModel model = clone();
        model.mikeStatus = mikeStatus;
        model.cameraStatus = cameraStatus;
        model.conMikeStatus = conMikeStatus;
        model.setApplyMike(false);
        return model;
    }

    /**
     * On booleans, ^ is true when the two sides differ. These are the same three checks that
     * getConMikePayload makes, so this returns true exactly when that payload is empty.
     */
    public boolean equalConMikeStatus(MeetingUserStatusModel model) {
        if (isHadAudio() ^ model.isHadAudio()) {
            return false;
        }
        if (isHadVideo() ^ model.isHadVideo()) {
            return false;
        }
        if (isCalling() ^ model.isCalling()) {
            return false;
        }
        return true;
    }

    /**
     * Calling and local-inviting state, the same two aspects that getGuestPayload flags.
     */
    public boolean equalGuestStatus(MeetingUserStatusModel model) {
        if (isCalling() ^ model.isCalling()) {
            return false;
        }
        return (isLocalInviting() == model.isLocalInviting());
    }

    public boolean equalHandUpStatus(MeetingUserStatusModel model) {
        return isApplyMike() == model.isApplyMike();
    }

    /**
     * Also compares name and avatar, but getOfflinePayload flags only the inviting change, so a
     * name-only change gives an empty payload.
     */
    public boolean equalOfflineInfo(MeetingUserStatusModel model) {
        return equalUserInfo(model) && isLocalInviting() == model.isLocalInviting();
    }

    /**
     * isConMike is compared on its own, because equalConMikeStatus looks only at audio, video and
     * calling.
     */
    public boolean equalStatus(MeetingUserStatusModel model) {
        return isConMike() == model.isConMike() && equalConMikeStatus(model)
                && equalGuestStatus(model) && equalHandUpStatus(model);
    }

    /**
     * Uses the resolved getters, so two rows with different sources but the same final name and
     * avatar compare equal.
     */
    public boolean equalUserInfo(MeetingUserStatusModel model) {
        return TextUtils.equals(getPersonName(), model.getPersonName())
                && TextUtils.equals(getPersonAvatar(), model.getPersonAvatar());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MeetingUserStatusModel that = (MeetingUserStatusModel) o;
        // Only userId counts, so two rows for the same user with different statuses are equal and
        // hash alike. TextUtils.equals also makes two null ids equal.
        return TextUtils.equals(userId, that.getUserId());
    }

    /**
     * Values are empty strings; only whether each key is present carries meaning.
     */
    public Bundle getConMikePayload(MeetingUserStatusModel model) {
        Bundle payload = new Bundle();
        if (isHadAudio() ^ model.isHadAudio()) {
            payload.putString("PAYLOAD_MIKE", "");
        }
        if (isHadVideo() ^ model.isHadVideo()) {
            payload.putString("PAYLOAD_CAMERA", "");
        }
        if (isCalling() ^ model.isCalling()) {
            payload.putString("PAYLOAD_CALLING", "");
        }
        return payload;

    }

    public String getDepartmentName() {
        // For the signed-in user, the department comes from Me, even if personDetail is set.
        if (Me.get().isCurrentMe(userId)) {
            return Me.get().getMe().department;
        }
        if (personDetail == null) {
            return "";
        }
        return personDetail.department;
    }

    public Bundle getGuestPayload(MeetingUserStatusModel model) {
        Bundle payload = new Bundle();
        if (isCalling() ^ model.isCalling()) {
            payload.putString("PAYLOAD_CALLING", "");
        }
        if (isLocalInviting() != model.isLocalInviting()) {
            payload.putString("PAYLOAD_INVITING", "");
        }
        return payload;
    }

    public Bundle getHandUpPayload(MeetingUserStatusModel model) {
        Bundle payload = new Bundle();
        if (isApplyMike() ^ model.isApplyMike()) {
            payload.putString("PAYLOAD_APPLY", "");
        }
        return payload;
    }

    public long getLocalApplyTime() {
        return localApplyTime;
    }

    public Bundle getOfflinePayload(MeetingUserStatusModel model) {
        Bundle payload = new Bundle();
        if (isLocalInviting() != model.isLocalInviting()) {
            payload.putString("PAYLOAD_INVITING", "");
        }
        return payload;
    }

    /**
     * personDetail.photoUrl is returned as it is, even when null. Only the inherited photoUrl is
     * mapped to an empty string.
     */
    public String getPersonAvatar() {
        if (personDetail != null) {
            return personDetail.photoUrl;
        }
        return photoUrl == null ? "" : photoUrl;
    }

    /**
     * Checked in order: the current user's company from Me, personDetail.company_name, the current
     * company for ids without the external suffix, then companyName, then an empty string.
     * Example: an id without the suffix and an empty company_name gives the current company.
     */
    public String getPersonCompanyName() {
        if (Me.get().isCurrentMe(userId)) {
            return Me.get().getCurrentCompanyName();
        }
        if (personDetail != null) {
            if (!TextUtils.isEmpty(personDetail.company_name)) {
                return personDetail.company_name;
            }
            // ids without this suffix belong to the current company
            if (personDetail.id != null && !personDetail.id.endsWith(AppConstants.EXTERNAL_ID_SUFFIX)) {
                return Me.get().getCurrentCompanyName();
            }
        }
        if (!TextUtils.isEmpty(companyName)) {
            return companyName;
        }
        return "";
    }

    public PersonDetail getPersonDetail() {
        return personDetail;
    }

    public String getPersonName() {
        // An empty PersonDetail name falls through to the inherited name, then userId, then an
        // empty string.
        if (personDetail != null && !TextUtils.isEmpty(personDetail.name)) {
            return personDetail.name;
        }
        return name != null ? name : userId != null ? userId : "";
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId);
    }

    public boolean isCalling() {
        // isCalling is true only for status 6, and it hides the video view and affects three
        // payloads.
        return status == 6;
    }

    public boolean isConMike() {
        return isConMike(conMikeStatus);
    }

    public boolean isHadAudio() {
        // Only the value 1 counts as audio on; the same rule applies to camera in isHadVideo.
        return mikeStatus == 1;
    }

    public boolean isHadVideo() {
        return cameraStatus == 1;
    }

    public boolean isInviting(long serviceDeviation) {
        // serviceDeviation is subtracted from the elapsed time. Example: now 100000, inviteTime
        // 80000 and deviation 5000 give 15000, under 30000, so the result is true.
        return System.currentTimeMillis() - inviteTime - serviceDeviation < INVITING_TIME;
    }

    public boolean isLocalInviting() {
        // Needs both the flag and less than 30000 ms on the device clock since localInviteTime.
        return beInvitedByLocal && System.currentTimeMillis() - localInviteTime < INVITING_TIME;
    }

    public boolean isMe() {
        return Me.get().isCurrentMe(userId);
    }

    public boolean isShowVideoView() {
        // A row with its camera on still hides video while calling.
        return isHadVideo() && !isCalling();
    }

    public void setLocalApplyTime(long localApplyTime) {
        this.localApplyTime = localApplyTime;
    }

    /**
     * localInviteTime should be a System.currentTimeMillis value, because isLocalInviting measures
     * against that clock.
     */
    public void setLocalInvite(long localInviteTime) {
        this.beInvitedByLocal = true;
        this.localInviteTime = localInviteTime;
    }

    public void setPersonDetail(PersonDetail personDetail) {
        this.personDetail = personDetail;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "MeetingUserStatusModel{" +
                "personDetail=" + personDetail +
                ", beInvitedByLocal=" + beInvitedByLocal +
                ", localInviteTime=" + localInviteTime +
                ", localApplyTime=" + localApplyTime +
                ", id='" + id + '\'' +
                ", uid='" + uid + '\'' +
                ", userId='" + userId + '\'' +
                ", inviteTime=" + inviteTime +
                ", cameraStatus=" + cameraStatus +
                ", mikeStatus=" + mikeStatus +
                ", conMikeStatus=" + conMikeStatus +
                ", status=" + status +
                ", name='" + name + '\'' +
                '}';
    }
}
