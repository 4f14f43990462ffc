/*
 * Process-wide meeting UI state, reached through a lazily created singleton that release()
 * discards after releasing its media state. It keeps a secondary share user, the main share state,
 * the current main user, a mute-all flag and a page number. ShareUser and ShareState post
 * ShareControl.postShareChanged only when their user actually changes or is cleared. The first
 * argument is true on update and false on reset, and the second is false for the secondary share
 * and true for the main one.
 */
package com.zennoria.meeting.call.ui.main;

import android.text.TextUtils;

import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.ui.share.event.ShareControl;

/**
 * 一些状态设置集合
 */
public class MeetingStateHolder {

    private static final String TAG = "c";

    public MeetingStateHolder() {
    }

    private static MeetingStateHolder instance;

    /**
     * Creates the instance on first use, and again after release() has cleared it.
     */
    public static MeetingStateHolder getInstance() {
        if (instance == null) {
            instance = new MeetingStateHolder();
        }
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Releases the media state before dropping the instance; anyone still holding the old
            // instance sees that released MediaStateHolder.
            instance.mediaState.release();
        }
        instance = null;
    }

    public MediaStateHolder mediaState = new MediaStateHolder();
    /**
     * 第二路共享用户
     */
    public ShareUser shareUser = new ShareUser();
    /**
     * 主的共享状态
     */
    public ShareState shareState = new ShareState();
    /**
     * 当前主用户
     */
    public MainUser mainUser = new MainUser();

    private boolean muteAll;

    private int currentPage = 1;

    public static class ShareUser {
        /**
         * 共享用户id
         */
        public String userId;
        /**
         * 共享用户uid
         */
        public String uid;
        /**
         * 流源
         */
        public String shareSource;

        public boolean hasUid() {
            // An empty uid still counts as present, since only null is checked; hasAnyShare and
            // hasUserShare rely on this.
            return uid != null;
        }

        public void reset() {
            // Posts the cleared event only when some id was set, so repeated resets post once;
            // shareSource is left as it was.
            if (!TextUtils.isEmpty(userId) || !TextUtils.isEmpty(uid)) {
                userId = null;
                uid = null;
                ShareControl.INSTANCE.postShareChanged(false, false);
            }
        }

        public void setShareSource(String uid, String source) {
            // The first argument is compared with userId, not uid; the source is stored only on a
            // match.
            if (TextUtils.equals(uid, this.userId)) {
                shareSource = source;
            }
        }

        public boolean matchesShare(String userId, String uid) {
            return TextUtils.equals(uid, this.uid) && TextUtils.equals(userId, this.userId);
        }

        public void update(String userId, String uid) {
            // Any difference posts an update, e.g. the same userId with a new uid still posts
            // (true, false).
            if (!TextUtils.equals(this.userId, userId) || !TextUtils.equals(this.uid, uid)) {
                this.uid = uid;
                this.userId = userId;
                ShareControl.INSTANCE.postShareChanged(true, false);
            }
        }
    }

    public static class ShareState {
        /**
         * 共享id
         */
        public String shareId;
        /**
         * 共享用户id
         */
        public String shareUserId;


        /**
         * 记录最后的 shareId
         */
        public String lastShareId;

        /**
         * 流源
         */
        public String shareSource = "";
        /**
         * 当前索引
         */
        public int currentIndex;

        public boolean hasShareId() {
            return shareId != null;
        }

        public void resetLastShareId() {
            lastShareId = "";
        }

        public void reset() {
            // Only a set user triggers the cleared event, but shareId and currentIndex are cleared
            // every time; lastShareId and shareSource are kept.
            if (!TextUtils.isEmpty(shareUserId)) {
                shareUserId = null;
                ShareControl.INSTANCE.postShareChanged(false, true);
            }
            shareId = null;
            currentIndex = 0;
        }

        public boolean isSelfSharing() {
            return CallHelper.getInstance().isSelf(shareUserId);
        }

        public void setShareSource(String uid, String source) {
            // Ignores sources for anyone but the current sharer; a match also posts the source
            // through postUserName.
            if (TextUtils.equals(uid, shareUserId)) {
                shareSource = source;
                ShareControl.INSTANCE.postUserName(source);
            }
        }

        public boolean matchesShare(String userId, String shareId) {
            return TextUtils.equals(shareId, this.shareId) && TextUtils.equals(userId, this.shareUserId);
        }

        public void update(String shareId, String userId, int index) {
            // Only a change of sharer posts an event; switching shareId or index for the same user
            // updates silently, e.g. one user moving from one share to another posts nothing.
            if (!TextUtils.equals(this.shareUserId, userId)) {
                this.shareUserId = userId;
                ShareControl.INSTANCE.postShareChanged(true, true);
            }
            this.shareId = shareId;
            this.currentIndex = index;
        }
    }

    public static class MainUser {
        /**
         * 主用户id
         */
        public String userId;
        /**
         * uid
         */
        public String uid;
        /**
         * 主用户摄像头状态
         */
        public int cameraStatus = 1;

        public String getUserId() {
            return userId;
        }

        public boolean update(String userId, String uid, int cameraStatus) {
            // Returns false when all three fields already match, letting callers skip work; any
            // single difference overwrites all three and returns true.
            if (TextUtils.equals(this.userId, userId)
                && TextUtils.equals(this.uid, uid)
                && this.cameraStatus == cameraStatus) {
                return false;
            }
            this.userId = userId;
            this.uid = uid;
            this.cameraStatus = cameraStatus;
            return true;
        }
    }

    public boolean isShareId(String shareId) {
        return TextUtils.equals(this.shareState.shareId, shareId);
    }

    /**
     * 是否主用户
     */
    public boolean isMainUser(String modelUser) {
        return TextUtils.equals(modelUser, mainUser.userId);
    }

    /**
     * 是否共享用户
     */
    public boolean isShareUser(String uid) {
        // Compares with the main share's user, while isSecondaryUser below compares with the
        // secondary share's userId.
        return TextUtils.equals(uid, shareState.shareUserId);
    }

    public boolean isSecondaryUser(String uid) {
        return TextUtils.equals(uid, shareUser.userId);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean hasAnyShare() {
        return shareState.hasShareId() || shareUser.hasUid();
    }

    public boolean hasScreenShare() {
        return shareState.hasShareId();
    }

    public boolean hasUserShare() {
        return shareUser.hasUid();
    }

    public boolean isSelfSharing() {
        //本人是共享用户
        return isShareUser(CallHelper.getInstance().getUserId());
    }

    public String getMainUserId() {
        return mainUser.getUserId();
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public void setMuteAll(boolean muteAll) {
        this.muteAll = muteAll;
    }

    public void setCurrentPage(int currentPage) {
        // Zero or negative pages are ignored, so the page keeps its last valid value, starting
        // from 1; setCurrentPage(0) after setCurrentPage(3) leaves 3.
        if (currentPage <= 0) {
            return;
        }
        this.currentPage = currentPage;
    }
}
