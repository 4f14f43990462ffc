/*
 * Drives one voice-meeting screen by turning events from the shared AudioMeetingManager,
 * WpsShareManager and the event bus into calls on a MeetingView. init registers for bus events,
 * logs in or reuses a login, joins the channel and sets up file sharing; unInit undoes this and
 * stops the member thread, so the two must be paired. Contact lookups run on a private
 * HandlerThread and fill a concurrent map of account to MeetingMember, and the results are sorted
 * by speaking state before the view gets them. Login, join, channel and media events arrive
 * through the @Subscribe methods, which branch on numeric event types.
 */
package com.galvonex.meeting.audio.model;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.HandlerThread;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;
import com.melvenix.android.util.EventBusHelper;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.TrackUtils;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.ContactConstants;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.manager.AudioMeetingManager;
import com.galvonex.meeting.audio.bean.MeetingMember;
import com.galvonex.meeting.audio.event.AudioMemberEvent;
import com.galvonex.meeting.audio.event.ChannelEvent;
import com.galvonex.meeting.audio.event.JoinEvent;
import com.galvonex.meeting.audio.event.LoginEvent;
import com.galvonex.meeting.audio.event.MediaEvent;
import com.galvonex.meeting.audio.home.status.RemotePersonStatus;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;
import com.galvonex.meeting.audio.wps.WpsShareManager;
import com.galvonex.meeting.common.contact.ContactManager;

import io.reactivex.b.d;
import io.reactivex.j;
import io.reactivex.l;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AgoraModel {


	public enum WpsShareStatus {
		STATUS_START_FAILED,
		STATUS_START_READY,
		STATUS_START_SUCCESS,
		STATUS_JOIN_FAILED,
		STATUS_STOP
	}

	public enum MeetingStatus {
		STATUS_OUTTIME_KICKED,// 会议时间到了
		STATUS_NETWORK_KICKED,// 自己网络原因
		STATUS_LOGOUT_KICKED,// 被挤下线
		STATUS_CREATOR_CLOSED,// 发起人切换频道
		STATUS_HOST_SPEAK,// 被切换成主持人
		STATUS_FREE_SPEAK,// 被切换成自由发言
	}

	public enum JoinStatus {
		STATUS_JOIN_SUCCESS,// 成功加入频道
		STATUS_JOIN_FAILED,// 加入频道失败
	}

	/**
	 * The model only pushes state into this view through void calls and never reads anything back
	 * from it.
	 */
	public interface MeetingView {

		/**
		 * 显示当前语音会议的整体状态
		 */
		void showMeetingStatus(MeetingStatus status, Object... params);

		/**
		 * 显示频道加入成功与否
		 */
		void showJoinStatus(JoinStatus status);

		/**
		 * 显示有人屏幕共享的整体状态
		 */
		void showShareStatus(WpsShareStatus status, Object... params);

		void showMembers(List<MeetingMember> persons, List<RemotePersonStatus> status);

		void updateMemberStatus(MeetingMember meetingMember, boolean isJoin, RemotePersonStatus status);

		void updateMember(MeetingMember meetingMember, RemotePersonStatus status);

		void setVolume(int volume);

		void setCameraState(boolean cameraOn);

		void setHandupState(boolean isHandup);

		void setMuteState(boolean mute, boolean isChanged);

		void showSpeakers(List<MediaEvent.SpeakerInfo> speakers);
	}

	private AudioMeetingManager meetingManager;
	private MeetingView view;
	private XVoiceGroup voiceGroup;
	/**
	 * Set when a logout is started only so that login can run again, either for a different
	 * account or for logout code 102; retryPendingLogin clears it and calls loginAndJoin once.
	 */
	private boolean loginPending = false;

	/**
	 * Holds the account last passed to loadShareOwner, and a share-stop broadcast is acted on only
	 * when its owner equals this value.
	 */
	private String shareOwnerAccount = "";
	/**
	 * Written only by loadPersonDetail, when the looked-up account is the creator, and shown with
	 * STATUS_CREATOR_CLOSED; otherwise it stays empty.
	 */
	private String creatorName = "";


	public AgoraModel(XVoiceGroup voiceGroup, MeetingView view) {
		this.voiceGroup = voiceGroup;
		this.view = view;
		this.meetingManager = AudioMeetingManager.getInstance();
		// Field initializers run before this body, so personSyncThread already exists here even
		// though it is declared further down.
		personSyncThread.start();
	}

	/**
	 * Meeting type 2 means host-speak mode and any other value shows free speak. The creator's
	 * handup and mute state is not refreshed by this path.
	 */
	private void applyChannelState(ChannelEvent.ChannelMeetingInfo info) {
		getView().showMeetingStatus(2 == info.getMeetingType() ? MeetingStatus.STATUS_HOST_SPEAK : MeetingStatus.STATUS_FREE_SPEAK);

		if (!isCreatorMe()) {//非发起人，把举手和静音状态同步到界面
			getView().setHandupState(getMeetingManager().isHandup());
			getView().setMuteState(getMeetingManager().isMuted(), true);
		}
	}


	private AudioMeetingManager getMeetingManager() {
		return meetingManager;
	}

	private MeetingView getView() {
		return view;
	}

	private boolean isCreatorMe() {
		return Me.get().isCurrentMe(getCreator());
	}

	private void registerBus() {
		EventBusHelper.register(this);
	}

	private void unregisterBus() {
		EventBusHelper.unregister(this);
	}

	/**
	 * Looper for the lookups in loadMembers and loadMember. Once unInit quits it, isAlive returns
	 * false and both methods return without work.
	 */
	private HandlerThread personSyncThread = new HandlerThread("PersonSyncThread");
	/**
	 * Account-to-member cache written on the lookup thread by getOrCreateMember and read or pruned
	 * by the event handlers, which is why it is a concurrent map.
	 */
	private ConcurrentHashMap<String, MeetingMember> members = new ConcurrentHashMap<>();

	private void initWpsShare() {
		WpsShareManager.getInstance().setListener(new WpsShareManager.WpsShareListener() {

			@Override
			public boolean onShareStart(final String roomId, String fileName, String wpsUrl) {
				// A share started by this user is owned by the provider account, and the view
				// receives that account as the last parameter.
				WpsShareManager.getInstance().setShareOwner(voiceGroup.getProviderAccountAttrs().getAccount());
				getView().showShareStatus(WpsShareStatus.STATUS_START_SUCCESS, StringResUtils.getString(AudioResIds.StringRes2.me_is_share_file), WpsShareManager.getInstance().getShareOwner());
				getMeetingManager().bindShare(fileName, wpsUrl);
				return true;
			}

			@Override
			public boolean onShareStop(final String roomId, final WpsShareManager.WpsShareInfo shareInfo) {
				WpsShareManager.getInstance().setShareOwner("");
				getView().showShareStatus(WpsShareStatus.STATUS_STOP);
				getMeetingManager().handleShareStop(shareInfo);
				return true;
			}

			@Override
			public void onStartFailed(Exception e) {
				getView().showShareStatus(WpsShareStatus.STATUS_START_FAILED);
			}

			@Override
			public void onJoinFailed(Exception e) {
				getView().showShareStatus(WpsShareStatus.STATUS_JOIN_FAILED);
			}
		});
		// Runs after the listener is set, to show any share that already exists in the channel.
		syncWpsShare();
	}

	/**
	 * A share recorded for this channel shows its owner by name. Otherwise a share owned by the
	 * current user still shows as the user's own, and anything else shows as stopped.
	 */
	private void syncWpsShare() {
		if (!WpsShareManager.enabled) {
			return;
		}
		if (WpsShareManager.getInstance().getShareInfo(getChannelId2()) != null) {
			loadShareOwner(WpsShareManager.getInstance().getShareOwner());
		} else {
			if (Me.get().isCurrentMe(WpsShareManager.getInstance().getShareOwner())) {
				getView().showShareStatus(WpsShareStatus.STATUS_START_SUCCESS, StringResUtils.getString(AudioResIds.StringRes2.me_is_share_file), WpsShareManager.getInstance().getShareOwner());
			} else {
				getView().showShareStatus(WpsShareStatus.STATUS_STOP);
			}
		}
	}

	/**
	 * Called after every logout event. It does nothing unless a re-login was requested, and it
	 * clears the flag first so the retry runs only once.
	 */
	private void retryPendingLogin() {
		if (loginPending) {
			loginPending = false;
			loginAndJoin();
		}
	}

	/**
	 * Not logged in: log in and let the login-success event join the channel. Logged in as the
	 * same account: reuse a live meeting on this channel, or else join. Logged in as another
	 * account: mark the login as pending and log out, so the logout event calls retryPendingLogin
	 * and this method runs again, this time taking the login branch.
	 */
	private void loginAndJoin() {
		getMeetingManager().setVoiceGroup(voiceGroup);
		if (!getMeetingManager().isLogin()) {
			getMeetingManager().login(voiceGroup.getProviderAccountAttrs().getAccount(), voiceGroup.getProviderAccountAttrs().getToken());
		} else {
			if (TextUtils.equals(getMeetingManager().getAccount(), voiceGroup.getProviderAccountAttrs().getAccount())) {//已经登录成功过的
				if (getMeetingManager().isMeetingAlive() && getMeetingManager().getChannelId().equals(voiceGroup.channelId)) {
					//会议室还在,直接加入即可
					applyChannelStatus();
					loadMembers(getMeetingManager().getMembers());
				} else {
					joinChannel();
				}
			} else {
				loginPending = true;
				getMeetingManager().logout();
			}
		}
	}

	/**
	 * Unlike applyChannelState, this refreshes mute, handup and camera for every user, the creator
	 * included.
	 */
	private void applyChannelStatus() {
		getView().showMeetingStatus(getMeetingManager().isHostSpeak() ? MeetingStatus.STATUS_HOST_SPEAK : MeetingStatus.STATUS_FREE_SPEAK);
		getView().setMuteState(getMeetingManager().isMuted(), true);
		getView().setHandupState(getMeetingManager().isHandup());
		getView().setCameraState(getMeetingManager().isCameraOn());
	}

	private void joinChannel() {
		getMeetingManager().channelJoin(getChannelId2());
	}

	private void onNetworkKicked() {
		getMeetingManager().leave();
		getView().showMeetingStatus(AgoraModel.MeetingStatus.STATUS_NETWORK_KICKED);
	}

	private void onLogoutKicked() {
		getMeetingManager().leave();
		getView().showMeetingStatus(AgoraModel.MeetingStatus.STATUS_LOGOUT_KICKED);
	}

	/**
	 * Besides returning the contact, it records creatorName when the account is the creator.
	 */
	private PersonDetail loadPersonDetail(String account) {
		PersonDetail personDetail = ContactManager.getInstance().getContactDao().getPersonDetail(account);
		if (personDetail != null && isCreator(account)) {
			creatorName = personDetail.name;
		}
		return personDetail;
	}

	private void updateSpeakers(List<MediaEvent.SpeakerInfo> speakers) {
		if (speakers != null) {
			getView().showSpeakers(speakers);
		}
	}

	/**
	 * Resolves the accounts on personSyncThread and publishes a list after every 20 resolved
	 * members, then the full list. Example: 45 known accounts produce lists after 20 and 40, then
	 * one more with all 45. Each list is a copy of the whole cache, so members resolved earlier
	 * also appear. Unknown accounts go to requestContact and arrive later through loadMember.
	 */
	@SuppressLint("CheckResult")
	private void loadMembers(final List<String> accounts) {
		if (!personSyncThread.isAlive()) {
			return;
		}
		j.b(new l<List<MeetingMember>>() {
			@Override
			public void a(io.reactivex.k<List<MeetingMember>> emitter) throws Exception {
				int count = 0;
				try {
					for (String account : accounts) {
						MeetingMember meetingMember = getOrCreateMember(account);
						if (meetingMember != null) {
							meetingMember.status = 1;
							count++;
							if (count % 20 == 0) {
								emitter.onNext(new ArrayList<MeetingMember>(members.values()));
							}
						} else {
							requestContact(account);
						}
					}
					emitter.onNext(new ArrayList<MeetingMember>(members.values()));
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// onComplete sits in finally so the stream ends even if a lookup throws; only
					// the lists already emitted are then shown.
					emitter.onComplete();
				}
			}
		}).e(io.reactivex.a.b.a_2.b(personSyncThread.getLooper())).d(io.reactivex.a.b.a_2.brG()).b(new d<List<MeetingMember>>() {
			@Override
			public void accept(List<MeetingMember> meetingMembers) throws Exception {
				publishMembers(meetingMembers);
			}
		});
	}

	// 发言者排在最前，举手者其次，静音者最后
	private void publishMembers(List<MeetingMember> meetingMembers) {
		// Speakers are inserted at index 0 and hand-raisers at index speak, so both groups come
		// out in reverse input order while muted members keep theirs. Example: A mute, B speak, C
		// handup, D speak gives D, B, C, A, with speak ending at 2. The argument list is cleared
		// and refilled, so the caller's list is reordered in place.
		List<RemotePersonStatus> status = new ArrayList<>();
		List<MeetingMember> members = new ArrayList<>();
		members.addAll(meetingMembers);
		meetingMembers.clear();

		int speak = 0;
		for (MeetingMember member : members) {
			RemotePersonStatus remoteStatus = getRemoteStatus(member.account);
			if (RemotePersonStatus.STATUS_SPEAK == remoteStatus) {
				meetingMembers.add(0, member);
				status.add(0, remoteStatus);
				speak++;
			} else if (RemotePersonStatus.STATUS_HANDUP == remoteStatus) {
				meetingMembers.add(speak, member);
				status.add(speak, remoteStatus);
			} else if (RemotePersonStatus.STATUS_MUTE == remoteStatus) {
				meetingMembers.add(member);
				status.add(remoteStatus);
			}
		}

		getView().showMembers(meetingMembers, status);
	}

	/**
	 * Saves the accounts to the contact store off the calling thread and adds ACCOUNT_SUFFIX only
	 * where it is missing. It then loads each account the manager still needs to sync. The
	 * subscriber loops over the accounts as passed in, not over the suffixed list.
	 */
	@SuppressLint("CheckResult")
	private void saveContacts(final List<String> accounts) {
		j.b(new l<List<String>>() {
			@Override
			public void a(io.reactivex.k<List<String>> emitter) throws Exception {
				try {
					List<String> list = new ArrayList<>();
					for (String account : accounts) {
						if (!account.endsWith(ContactConstants.ACCOUNT_SUFFIX)) {
							account += ContactConstants.ACCOUNT_SUFFIX;
						}
						list.add(account);
					}
					ContactManager.getInstance().getContactDao().saveContactList(list);
					// If saveContactList throws, nothing is emitted, so the follow-up member
					// loading never runs.
					emitter.onNext(accounts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					emitter.onComplete();
				}
			}
		}).e(io.reactivex.e.a_2.bss()).d(io.reactivex.a.b.a_2.brG()).b(new d<List<String>>() {
			@Override
			public void accept(List<String> strings) throws Exception {
				for (String account : accounts) {
					// loadMember skips accounts that are already cached, so repeated syncs do not
					// add a member twice.
					if (getMeetingManager().needsSync(account)) {
						loadMember(account);
					}
				}
			}
		});
	}

	/**
	 * A free-speak change always lowers the hand. Here the mute flag is shown with false as its
	 * second argument, whereas setMuted passes true.
	 */
	private void applyFreeSpeak(boolean isSpeak) {
		getView().setHandupState(false);
		getView().setMuteState(!isSpeak, false);
	}

	private void applyCameraState(boolean cameraOn) {
		getView().setCameraState(cameraOn);
		getMeetingManager().setCameraOn(cameraOn);
	}

	private void applyHandupState(boolean isHandOn) {
		getView().setHandupState(isHandOn);
		getMeetingManager().setHandupOn(isHandOn);
	}

	/**
	 * An unmuted member shows as speaking. A muted member shows as hand-raised if the manager
	 * lists them as handup, and otherwise as muted.
	 */
	@MainThread
	private void applyMediaStateChange(MediaEvent.MediaStateChange event) {
		if (event == null) {
			return;
		}
		if (!members.containsKey(event.account)) {

		} else if (!event.muted) {
			getView().updateMember(members.get(event.account), RemotePersonStatus.STATUS_SPEAK);
		} else {
			getView().updateMember(members.get(event.account), getMeetingManager().isHandupMember(event.account) ? RemotePersonStatus.STATUS_HANDUP : RemotePersonStatus.STATUS_MUTE);
		}
	}

	private boolean isCreator(String account) {
		return getCreator().equals(account);
	}

	/**
	 * An empty account returns early and leaves shareOwnerAccount unchanged. A missing contact is
	 * emitted as an empty PersonDetail, so the subscriber still receives a value and falls back to
	 * the generic text when the name is null.
	 */
	@SuppressLint("CheckResult")
	private void loadShareOwner(final String account) {
		if (TextUtils.isEmpty(account)) {
			return;
		}
		// The worker and the subscriber use the parameter, so each call shows the name with the
		// account it was given.
		shareOwnerAccount = account;
		j.b(new l<PersonDetail>() {
			@Override
			public void a(io.reactivex.k<PersonDetail> emitter) throws Exception {
				try {
					PersonDetail personDetail = loadPersonDetail(account);
					if (personDetail != null) {
						emitter.onNext(personDetail);
					} else {
						PersonDetail contact = new PersonDetail();
						emitter.onNext(contact);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					emitter.onComplete();
				}
			}
		}).e(io.reactivex.e.a_2.bss()).d(io.reactivex.a.b.a_2.brG()).b(new d<PersonDetail>() {
			@Override
			public void accept(final PersonDetail personDetail) throws Exception {
				if (personDetail.name != null) {
					getView().showShareStatus(WpsShareStatus.STATUS_START_SUCCESS, StringResUtils.getFormattedString(AudioResIds.StringRes2.xx_is_share_file, personDetail.name), account);
				} else {
					getView().showShareStatus(WpsShareStatus.STATUS_START_SUCCESS, StringResUtils.getString(AudioResIds.StringRes2.someone_is_share_file), account);
				}
			}
		});
	}

	/**
	 * Runs only for a non-empty account that is not yet cached, and only while the lookup thread
	 * is alive. The current user is cached but never shown as a joining member.
	 */
	@SuppressLint("CheckResult")
	private void loadMember(final String account) {
		if (!TextUtils.isEmpty(account) && !members.containsKey(account) && personSyncThread.isAlive()) {
			j.b(new l<MeetingMember>() {
				@Override
				public void a(io.reactivex.k<MeetingMember> emitter) throws Exception {
					try {
						MeetingMember meetingMember = getOrCreateMember(account);
						if (meetingMember != null) {
							emitter.onNext(meetingMember);
						} else {
							requestContact(account);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						emitter.onComplete();
					}
				}
			}).e(io.reactivex.a.b.a_2.b(personSyncThread.getLooper())).d(io.reactivex.a.b.a_2.brG()).b(new d<MeetingMember>() {
				@Override
				public void accept(MeetingMember member) throws Exception {
					if (!Me.get().isCurrentMe(account)) {
						getView().updateMemberStatus(member, true, getRemoteStatus(account));
					}
				}
			});
		}
	}

	/**
	 * The current user is also dropped from the cache, but the view is told only about other
	 * members.
	 */
	@MainThread
	private void removeMember(final String account) {
		if (!TextUtils.isEmpty(account) && members.containsKey(account)) {
			MeetingMember meetingMember = members.remove(account);
			if (!Me.get().isCurrentMe(account)) {
				getView().updateMemberStatus(meetingMember, false, RemotePersonStatus.STATUS_UNKNOW);
			}
		}
	}

	/**
	 * Being unmuted outranks a raised hand, so an unmuted member shows as speaking whatever their
	 * handup flag. Muted with a raised hand gives HANDUP.
	 */
	private RemotePersonStatus getRemoteStatus(String account) {
		if (getMeetingManager().isMutedMember(account)) {
			if (getMeetingManager().isHandupMember(account)) {
				return RemotePersonStatus.STATUS_HANDUP;
			} else {
				return RemotePersonStatus.STATUS_MUTE;
			}
		} else {
			return RemotePersonStatus.STATUS_SPEAK;
		}
	}

	/**
	 * Returns null only when the account is neither cached nor in the local contact store. Callers
	 * then fall back to requestContact.
	 */
	@WorkerThread
	private MeetingMember getOrCreateMember(final String account) {
		MeetingMember meetingMember = members.get(account);
		if (meetingMember == null) {
			PersonDetail personDetail = ContactManager.getInstance().getContactDao().getPersonDetail(account);
			if (personDetail != null) {
				meetingMember = new MeetingMember(account, personDetail);
				members.put(account, meetingMember);
			}
		}
		return meetingMember;
	}

	private void requestContact(final String account) {
		// The suffix is added here only when missing, and saveContacts checks again, so it is
		// never doubled.
		saveContacts(Arrays.asList(account.endsWith(ContactConstants.ACCOUNT_SUFFIX) ? new String[]{account} : new String[]{account + ContactConstants.ACCOUNT_SUFFIX}));
	}

	public void setUserMute(String userId, boolean muted) {
		getMeetingManager().setUserMute(userId, muted);
	}

	public String getCreator() {
		return voiceGroup.callCreator;
	}

	public boolean isMeetingAlive() {
		return getMeetingManager().isMeetingAlive();
	}

	public String getChannelId2() {
		return voiceGroup.channelId;
	}

	/**
	 * If this user owns the share, the view shows stopped when nothing is being shared and is left
	 * alone otherwise. Anyone else joins a share recorded for the manager's current channel, or
	 * sees stopped when there is none.
	 */
	public void onFileShareClick() {
		TrackUtils.trackEvent("fileshare_permanent");
		if (Me.get().isCurrentMe(WpsShareManager.getInstance().getShareOwner())) {
			if (!WpsShareManager.getInstance().isSharing()) {
				getView().showShareStatus(WpsShareStatus.STATUS_STOP);
			}
		} else if (WpsShareManager.getInstance().getShareInfo(AudioMeetingManager.getInstance().getChannelId()) != null) {
			WpsShareManager.getInstance().joinShare();
		} else {
			getView().showShareStatus(WpsShareStatus.STATUS_STOP);
		}
	}

	public void checkTimeout() {
		if (!isMeetingAlive()) {
			getView().showMeetingStatus(MeetingStatus.STATUS_OUTTIME_KICKED);
		}
	}

	public void toggleMute() {
		setMuted(!getMeetingManager().isMuted());
	}

	public void toggleCamera() {
		applyCameraState(!getMeetingManager().isCameraOn());
	}

	public void toggleHandup() {
		applyHandupState(!getMeetingManager().isHandup());
	}

	public void toggleHostSpeak() {
		// Only the creator can switch between host-speak and free speak; for anyone else the call
		// is ignored.
		if (!isCreatorMe()) {
			return;
		}
		getMeetingManager().setHostSpeak(!getMeetingManager().isHostSpeak());
	}

	public void startRecording() {
		getMeetingManager().startRecording();
	}

	public void leaveChannel() {
		getMeetingManager().leave();
	}

	/**
	 * Bus registration comes first, so events raised by loginAndJoin can reach the handlers.
	 */
	public void init() {
		registerBus();
		loginAndJoin();
		initWpsShare();
	}

	public void setMuted(boolean isMuted) {
		getView().setMuteState(isMuted, true);
		getMeetingManager().setMute(isMuted);
	}

	/**
	 * The checks are exclusive and run in order: creator closed, then share start, then share
	 * stop. The last two apply only while sharing is enabled.
	 */
	@Subscribe
	public void onBrocastEvent(AudioMemberEvent event) {
		if (event.isCreatorClosedBy(getCreator())) {
			getView().showMeetingStatus(AgoraModel.MeetingStatus.STATUS_CREATOR_CLOSED, creatorName);
		} else if (event.isShareStart() && WpsShareManager.enabled) {
			loadShareOwner(WpsShareManager.getInstance().getShareOwner());
		} else if (event.isShareStop() && WpsShareManager.enabled) {
			if (shareOwnerAccount != null && shareOwnerAccount.equals(event.getShareOwner())) {
				WpsShareManager.getInstance().stopShare(AudioMeetingManager.getInstance().getChannelId());
				getView().showShareStatus(WpsShareStatus.STATUS_STOP);
			}
		}
	}

	/**
	 * Type 0 carries a per-member update and type 1 carries meeting info; other types are ignored.
	 */
	@Subscribe
	public void onChannelEvent(ChannelEvent event) {
		switch (event.getType()) {
			case 0:// 成员状态更新
				handleChannelUpdate(event.getAccount(), event.getUpdate());
				break;
			case 1:// 会议信息
				applyChannelState(event.getMeetingInfo());
				break;
		}
	}

	/**
	 * Type 2 lists members already in the channel, 3 and 4 report one member joining or leaving, 0
	 * is a successful join and -1 a failed one.
	 */
	@Subscribe
	public void onJoinEvent(JoinEvent event) {
		switch (event.getType()) {
			case 2:// 频道内已有成员
				loadMembers(event.getAccounts());
				break;
			case -1:// 加入失败
				getView().showJoinStatus(JoinStatus.STATUS_JOIN_FAILED);
				break;
			case 3:// 有人加入
				loadMember(event.getAccount());
				break;
			case 4:// 有人离开
				removeMember(event.getAccount());
				break;
			case 0:// 加入成功
				getView().showJoinStatus(JoinStatus.STATUS_JOIN_SUCCESS);
				applyChannelStatus();
				break;
		}
	}

	/**
	 * On logout, codes 100 and 103 count as being logged out elsewhere, 201 as a network loss, and
	 * 102 asks for a re-login. retryPendingLogin runs after each logout, so a pending flag set
	 * earlier by loginAndJoin is also picked up here.
	 */
	@Subscribe
	public void onLoginEvent(LoginEvent event) {
		switch (event.getType()) {
			case -1:// 登录异常
				// A failed login is reported as a failed join instead of logging in again.
				loginPending = false;
				getView().showJoinStatus(JoinStatus.STATUS_JOIN_FAILED);
				break;
			case 0:// 登出
				if (103 == event.getErrorCode() || 100 == event.getErrorCode()) {
					onLogoutKicked();
				} else if (201 == event.getErrorCode()) {
					onNetworkKicked();
				} else if (102 == event.getErrorCode()) {
					loginPending = true;
				}
				retryPendingLogin();
				break;
			case 1:// 登录成功
				loginPending = false;
				joinChannel();
				break;
		}
	}

	/**
	 * Type 0 carries an Integer volume, 1 a speaker list and 2 a single MediaStateChange; the
	 * casts rely on these value types.
	 */
	@Subscribe
	public void onMediaEvent(MediaEvent event) {
		switch (event.getType()) {
			case 0:
				getView().setVolume((Integer) event.getValue());
				break;
			case 1:
				updateSpeakers((List<MediaEvent.SpeakerInfo>) event.getValue());
				break;
			case 2:
				applyMediaStateChange((MediaEvent.MediaStateChange) event.getValue());
				break;
		}
	}

	/**
	 * Unregistering first stops bus events before the share state and the thread are torn down.
	 * quitSafely, on API 18 and later, lets messages already due finish, while quit drops them.
	 */
	public void unInit() {
		unregisterBus();
		WpsShareManager.getInstance().clearShare(getChannelId2());
		WpsShareManager.getInstance().setListener(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			personSyncThread.quitSafely();
		} else {
			personSyncThread.quit();
		}
	}

	public void setShareUrl(String url) {
		WpsShareManager.getInstance().setShareUrl(url);
	}

	/**
	 * 处理语音频道事件
	 */
	@MainThread
	private void handleChannelUpdate(final String account, ChannelEvent.ChannelUpdate update) {
		// Types 0 and 1 change only the current user's speak state, and 2 marks a cached member as
		// hand-raised. Types 3 and 4 become a media change, with muted true for 3 and false for 4.
		switch (update.getUpdateType()) {
			case 0:
				if (Me.get().isCurrentMe(account)) {
					applyFreeSpeak(true);
				}
				break;
			case 1:
				if (Me.get().isCurrentMe(account)) {
					applyFreeSpeak(false);
				}
				break;
			case 2:
				if (members.containsKey(account)) {
					getView().updateMember(members.get(account), RemotePersonStatus.STATUS_HANDUP);
				}
				break;
			case 3:
			case 4:
				applyMediaStateChange(new MediaEvent.MediaStateChange(account, update.getUpdateType() == 3));
				break;
		}
	}
}
