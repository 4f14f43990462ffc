/*
 * Keeps a single process-wide link to a Mars networking service that runs as a bound Android
 * service, feeds it queued tasks and runs the session-open handshake. Context, config and profile
 * must all be set before ensureServiceBound will start and bind the service. onServiceConnected
 * then registers the push filter and session callback and calls requestOpenSession, whose result
 * comes back through onOpenSession. A background PollThread hands pendingTasks to the service once
 * it is connected, and re-queues a task and rebinds when a RemoteException occurs. The class also
 * keeps a two-slot receiving-status state machine that is changed only on the main thread, and it
 * reports connection, session and push events to the log service.
 */
package com.galvonex.imsdk.mars.remote;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.melvenix.android.data.prefs.AppPrefs;
import com.dornemex.eas.eclite.model.Me;
import com.tencent.mars.app.AppLogic;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.log.XlogRecord;
import com.galvonex.imsdk.core.ConnectOptions;
import com.galvonex.imsdk.core.IMError;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.mars.service.MarsConfig;
import com.galvonex.imsdk.mars.service.MarsServiceNative;
import com.galvonex.imsdk.mars.task.AbsMarsTask;
import com.galvonex.imsdk.mars.message.SendMessageTask;
import com.galvonex.imsdk.mars.request.HttpRequestTask;
import com.galvonex.imsdk.service.ConnectionListener;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.utils.DeviceIdManager;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that passes itself to bindService as the ServiceConnection, so the binder's arrival
 * and loss come back through onServiceConnected and onServiceDisconnected.
 */
public class MarsServiceProxy implements ServiceConnection {

	/**
	 * ConnectFail is the only state from which ensureServiceBound starts a bind; Connecting blocks
	 * further binds until onServiceConnected sets ConnectSucc or bindService throws.
	 */
	public enum ServiceConnect {
		Connecting, ConnectSucc, ConnectFail
	}

	/**
	 * Loginging stops requestOpenSession from starting a second open while one is pending;
	 * onOpenSession moves it to LoginSucc or LoginFail.
	 */
	public enum SessionLogin {
		Loginging, LoginSucc, LoginFail,
	}

	private volatile ServiceConnect serviceState = ServiceConnect.ConnectFail;
	private SessionLogin loginState = SessionLogin.LoginFail;
	/**
	 * Set on disconnect so the next onServiceConnected reports state 2 instead of 0 to the status
	 * listener.
	 */
	private boolean reconnecting = false;

	/**
	 * Read in onServiceConnected for updateSession, so it must be set before the bind completes;
	 * otherwise the exception there resets the connection.
	 */
	public AppLogic.AccountInfo accountInfo;

	private volatile String sessionKey = "";
	/**
	 * Ordered by AbsMarsTask's natural ordering and drained one task at a time by PollThread.
	 */
	private PriorityBlockingQueue<AbsMarsTask> pendingTasks = new PriorityBlockingQueue<>();
	/**
	 * Keyed by push cmdId, with at most one listener per id.
	 */
	private ConcurrentHashMap<Integer, AuthCallback> pushListeners = new ConcurrentHashMap<>();

	/**
	 * While true, enqueue sends HttpRequestTask over plain HTTP; touchPollTimer with a
	 * non-positive delay clears it.
	 */
	private boolean pollTimedOut;
	private boolean isForeground;
	private String inId, ouId;
	/**
	 * Two receiving-status slots whose values are the keys of statusNames; inId and ouId hold the
	 * request id of slot 0 and slot 1 while that slot is at 200.
	 */
	private int statusSlot0, statusSlot1;
	private ConnectOptions profile;
	private MarsConfig config;
	private Context context;
	private ConnectionListener statusListener;
	private SessionListener proxyListener;
	private MarsService remoteService;
	/**
	 * Set when connect is issued and zeroed in onOpenSession after useTime is measured; 0 means no
	 * open is being timed.
	 */
	private long openSessionStartTime;

	private MarsPushMessageFilter pushFilter = new MarsPushMessageFilter.MarsPushMessageFilterStub() {
		// Decodes the push body as UTF-8 JSON and always reports it through onPush; it returns
		// true only when the body parsed and a listener is registered for cmdId.
		@Override
		public boolean filter(int cmdId, byte[] pushBody) throws RemoteException {
			JSONObject pushData = null;
			try {
				pushData = new JSONObject(new String(pushBody, StandardCharsets.UTF_8));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Logger.debug(TAG, "MarsServiceProxy MarsPushMessageFilter onRecv: " +
					"cmdId:" + cmdId + ", pushData:" + pushData);
			onPush(pushData);

			// onPush has already reported a body that failed to parse as "pushDataIsNull".
			if (pushData == null)
				return false;
			AuthCallback listener = pushListeners.get(cmdId);
			if (listener != null) {
				listener.onPush(pushData);
				return true;
			}
			return false;
		}
	};

	private MarsSessionCallback sessionCallback = new MarsSessionCallback.MarsSessionCallbackStub() {
		// Hands the remote service the key stored by setSessionKey.
		@Override
		public String getSessionToken() throws RemoteException {
			return getSessionKey();
		}

		// Each status change is reported to the log service before the proxy listener sees it.
		@Override
		public void onSessionUpdate(int status, int longlinkStatus) {
			Logger.debug(TAG, "MarsServiceProxy MarsSessionCallback" +
					" onReportConnectInfo, status:" + status + ", longlinkstatus:" + longlinkStatus);
			reportConnectInfo(status, longlinkStatus);

			if (proxyListener != null) {
				proxyListener.onSessionUpdate(status, longlinkStatus);
			}
		}

		@Override
		public String getSessionInfo(boolean getWxid) throws RemoteException {
			return Me.get().getPersonIdOrExtId(getWxid);
		}

		@Override
		public int onOpenSession(int errCode, String errMsg) throws RemoteException {
			Logger.info(TAG, "MarsServiceProxy MarsSessionCallback" +
					" onOpenSession, errCode:" + errCode + ", description:" + errMsg);

			// useTime stays 0 when no open is being timed, for example after a failed connect has
			// zeroed the start time.
			long useTime = 0;
			if (openSessionStartTime != 0) {
				useTime = System.currentTimeMillis() - openSessionStartTime;
				openSessionStartTime = 0;
			}

			int eventId;
			// Codes 0 and 2 cancel the pending what -1 timeout message and clear pollTimedOut;
			// code 2 also forces both status slots to -1. Any other code leaves the timer running
			// and reports event 15.
			if (errCode == 0) {
				touchPollTimer(-1, -1);
				loginState =  SessionLogin.LoginSucc;
				eventId = 13;
			} else {
				loginState = SessionLogin.LoginFail;

				if (errCode == 2) {
					touchPollTimer(-1, -1);
					tryUpdateReceivingStatus(2, -1, null, null, null);
					eventId = 14;
				} else {
					eventId = 15;
				}
			}

			reportOpenSessionEvent(eventId, useTime, errCode, errMsg);

			if (proxyListener != null)
				proxyListener.onOpenSession(errCode, errMsg);
			return 0;
		}
	};

	/**
	 * Runs when a delayed message from touchPollTimer is not cancelled in time and tells the proxy
	 * listener onSessionUpdate(-1000, -1000) for what -1, or -1001 for any other what. It does not
	 * change pollTimedOut.
	 */
	private Handler pollTimerHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Logger.info(TAG,"MarsServiceProxy pollTimerHandler handleMessage!");
			if (proxyListener != null)
				proxyListener.onSessionUpdate(-1000,
						msg.what == -1 ? -1000 : -1001);
			return true;
		}
	});
	/**
	 * Posting through this handler makes every tryUpdateReceivingStatus change run on the main
	 * thread, in call order.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Started once by the constructor and loops for the life of the process.
	 */
	private class PollThread extends Thread {
		@Override
		public void run() {
			while (true) {
				processNextTask();

				try {
					// The 50 ms pause sets the rate of bind retries while disconnected; an
					// interrupt is only printed, so the loop keeps going.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Used only to name states in the log; a status with no entry is logged as null.
	 */
	private Map<Integer, String> statusNames = new HashMap<>();

	/**
	 * Private, so getInstance is the only way to create it, and each instance starts exactly one
	 * PollThread.
	 */
	private MarsServiceProxy() {
		statusNames.put(-1, "open_session_kick_out");
		statusNames.put(0, "initial");
		statusNames.put(10, "figuring");
		statusNames.put(110, "figure_fail");
		statusNames.put(200, "grouplisting");
		statusNames.put(201, "grouplist_done");
		statusNames.put(202, "figuring_query_succ");

		new PollThread().start();
	}

	/**
	 * While disconnected, it only tries to bind and leaves the queue alone, so tasks wait for the
	 * connection. Once connected, take() blocks until a task arrives.
	 */
	private void processNextTask() {
		try {
			if (remoteService == null || serviceState != ServiceConnect.ConnectSucc) {
				ensureServiceBound();
				return;
			}

			AbsMarsTask task = pendingTasks.take();
			if (task == null)
				return;

			// The field is copied first because another thread can null remoteService between the
			// check and the call.
			MarsService service = remoteService;
			if (service != null) {
				try {
					// The id the service returns is stored in the task's own properties bundle
					// unless it is -1.
					int task_id = service.submitRequest(task, task.getProperties());
					if (task_id != -1)
						task.getProperties().putInt("task_id", task_id);
				} catch (RemoteException e) {
					// The task goes back into the queue before the reset, so it is resent after
					// the rebind.
					pendingTasks.offer(task);
					resetConnection();
					e.printStackTrace();
				}
			} else {
				pendingTasks.offer(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static volatile MarsServiceProxy instance;

	/**
	 * Any which other than 0 selects ouId.
	 */
	private void setId(int which, String id) {
		if (which == 0) {
			inId = id;
		} else {
			ouId = id;
		}
	}

	/**
	 * Builds content such as "123 status_4 longlinkstatus_1 isForeground_1 ", reports it with type
	 * 17 and also writes it to the local log.
	 */
	private void reportConnectInfo(int status, int longlinkStatus) {
		StringBuilder builder = new StringBuilder();
		builder.append(getSessionId()).append(" ");
		builder.append("status_").append(status).append(" ");
		builder.append("longlinkstatus_").append(longlinkStatus).append(" ");
		builder.append("isForeground_").append(isForeground ? 1 : 0).append(" ");

		XlogRecord recordToCloud = new XlogRecord();
		recordToCloud.setMethodName("reportConnectInfo");
		recordToCloud.setContent(builder.toString());
		recordToCloud.setClassName(getClass().getSimpleName());
		XlogManager.getInstance().report("", recordToCloud, 17);

		XlogManager.getInstance().writeLog(builder.toString());
	}

	/**
	 * eventId doubles as the report type, and exceptions are swallowed so that reporting cannot
	 * break onOpenSession.
	 */
	private void reportOpenSessionEvent(int eventId, long useTime, int errCode, String errMsg) {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(getSessionId()).append(" ");
			builder.append("useTime_").append(useTime).append(" ");

			// kick-out or failure events carry the error details
			if (eventId == 14 || eventId == 15) {
				builder.append("errCode_").append(errCode).append(" ");
				builder.append("errMsg_").append(errMsg).append(" ");
			}

			builder.append("isForeground_").append(isForeground ? 1 : 0).append(" ");


			XlogRecord recordToCloud = new XlogRecord();
			recordToCloud.setContent(builder.toString());

			XlogManager.getInstance().report("", recordToCloud, eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Double-checked locking; the volatile instance field makes the object fully built before
	 * other threads see it.
	 */
	public static MarsServiceProxy getInstance() {
		if (instance == null) {
			synchronized (MarsServiceProxy.class) {
				if (instance == null) {
					instance = new MarsServiceProxy();
				}
			}
		}
		return instance;
	}

	/**
	 * Reads the service's pid while the binder is still live, then unbinds, stops the service and
	 * kills that process.
	 */
	public void destroyServiceAndProcess() {
		log("MarsServiceProxy destroyImSrvcAndProc, method start");
		int myPid = -1;
		MarsService service = remoteService;
		if (service != null) {
			try {
				myPid = service.getPid();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			context.unbindService(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			context.stopService(new Intent(context, MarsServiceNative.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (myPid != -1) {
			try {
				Process.killProcess(myPid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Clearing profile and config keeps ensureServiceBound from binding again until both are
		// set anew.
		profile = null;
		config = null;
		remoteService = null;
		serviceState = ServiceConnect.ConnectFail;
		loginState = SessionLogin.LoginFail;
	}

	/**
	 * Needs context, config and profile, and only binds from ConnectFail.
	 */
	private void ensureServiceBound() {
		if (context == null || config == null || profile == null
				|| serviceState != ServiceConnect.ConnectFail){
			return;
		}

		// The check is repeated under the lock so that only one thread moves the state to
		// Connecting.
		synchronized (MarsServiceProxy.class) {
			if (serviceState != ServiceConnect.ConnectFail){
				return;
			}

			serviceState = ServiceConnect.Connecting;
		}

		// startService keeps the service alive apart from this binding; bindService is tried even
		// if startService failed.
		Intent intent = new Intent(context, MarsServiceNative.class);
		try {
			log("MarsServiceProxy startService, startService");
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
			log("MarsServiceProxy startService, startService exception");
		}

		// A bindService failure returns the state to ConnectFail, so a later call can try again.
		try {
			log("MarsServiceProxy startService, bindService");
			context.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
			serviceState = ServiceConnect.ConnectFail;
			log("MarsServiceProxy startService, bindService exception");
		}
	}

	/**
	 * Drops the binder and both states, then rebinds at once; pendingTasks is kept.
	 */
	private void resetConnection() {
		log("MarsServiceProxy handleRemoteException");
		remoteService = null;
		serviceState = ServiceConnect.ConnectFail;
		loginState = SessionLogin.LoginFail;
		ensureServiceBound();
	}

	/**
	 * Queued tasks are dropped. On failure the connection is marked down but, unlike
	 * resetConnection, no rebind is started.
	 */
	public void closeSession() {
		loginState = SessionLogin.LoginFail;
		pendingTasks.clear();
		MarsService service = remoteService;
		if (service != null) {
			try {
				service.closeSession();
			} catch (RemoteException e) {
				remoteService = null;
				serviceState = ServiceConnect.ConnectFail;
				e.printStackTrace();
			} catch (Exception e) {
				remoteService = null;
				serviceState = ServiceConnect.ConnectFail;
				e.printStackTrace();
			}
		}
	}

	/**
	 * True while the Mars service is bound.
	 */
	public boolean isConnected() {
		// Unlike isConnectedAndLoggedIn, this also requires a non-null binder.
		return remoteService != null && serviceState == ServiceConnect.ConnectSucc;
	}

	public boolean isConnectedAndLoggedIn() {
		return serviceState == ServiceConnect.ConnectSucc && loginState == SessionLogin.LoginSucc;
	}

	/**
	 * Checks run in this order: the service must be bound, config and profile must be set, and no
	 * open may already be pending.
	 */
	public void requestOpenSession() {
		log("MarsServiceProxy openSession, method start");
		if (remoteService == null || serviceState != ServiceConnect.ConnectSucc) {
			log("MarsServiceProxy openSession, 服务未连接 调用startService()并返回");
			ensureServiceBound();
			return;
		}
		if (config == null || profile == null) {
			log("MarsServiceProxy openSession, profile=null or config=null 返回");
			return;
		}
		if (loginState == SessionLogin.Loginging) {
			log("MarsServiceProxy openSession, loggingIn 返回");
			return;
		}
		loginState = SessionLogin.Loginging;
		log("MarsServiceProxy openSession, do openSession");
		try {
			// A cmd 11 request carrying userId, eId and deviceId is submitted with no task before
			// connect; if it fails, the error is only printed and connect still proceeds.
			Bundle args = new Bundle();
			args.putInt("cmd_id", 11);
			args.putString("userId", Me.get().getUserId());
			args.putString("eId", Me.get().open_eid);
			args.putString("deviceId", DeviceIdManager.getInstance().getDeviceId());
			remoteService.submitRequest(null, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Ports 8093 and 8094 replace the configured long and short ports only when logging is
		// off, the default server is in use and the backup-ports preference is set.
		boolean useBackupPorts = !SyncEngine.logEnabled
				&& AppPrefs.isDefaultServer()
				&& AppPrefs.isUseBackupPorts();

		try {
			// Timing starts and a what -1 message is scheduled for TIME_OUT ms; onOpenSession with
			// code 0 or 2 cancels it.
			openSessionStartTime = System.currentTimeMillis();
			touchPollTimer(-1, TIME_OUT);
			// Both posts run in order on the main thread. The first sets both slots to 0, which
			// meets the which-2 rule in case 10 (slots equal and slot0 at 0), so the second moves
			// both slots to 10.
			if (isForeground) {
				tryUpdateReceivingStatus(2, 0, null, null, null);
				tryUpdateReceivingStatus(2, 10, null, null, null);
			}
			remoteService.connect(config.getPublicKey(), profile.getOpenToken(),
					profile.getUserAgent(), config.getClientId(),
					config.getHost(),
					useBackupPorts ? 8093 : config.getLongPort(),
					useBackupPorts ? 8094 : config.getShortPort(),
					config.getSecondaryHost());
		} catch (RemoteException e) {
			log("MarsServiceProxy openSession, encounter RemoteException");
			// resetConnection also sets loginState to LoginFail and rebinds.
			openSessionStartTime = 0;
			resetConnection();
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			log("MarsServiceProxy openSession, encounter NullPointerException");
			// Only the login state is reset here; the binding is kept.
			openSessionStartTime = 0;
			loginState = SessionLogin.LoginFail;
		}
	}

	/**
	 * Returns "0" when there is no binder or the call fails; a failure also starts a rebind, even
	 * from the reporting helpers that call this.
	 */
	public String getSessionId() {
		int unassigned = 0;
		if (remoteService != null) {
			try {
				long SDKSSID = remoteService.getSessionId();
				return SDKSSID + "";
			} catch (RemoteException e) {
				resetConnection();
				e.printStackTrace();
			}
		}
		return unassigned + "";
	}

	public void setStatusListener(ConnectionListener listener) {
		statusListener = listener;
	}

	public void setProxyListener(SessionListener listener) {
		proxyListener = listener;
	}

	public boolean isPollTimedOut() {
		return pollTimedOut;
	}

	/**
	 * True while either slot is at 10 or 200.
	 */
	public boolean isInProgress() {
		if (statusSlot0 == 10
				|| statusSlot0 == 200
				|| statusSlot1 == 10
				|| statusSlot1 == 200) {
			return true;
		}

		return false;
	}

	public void setPollTimedOut(boolean pollTimedOut) {
		this.pollTimedOut = pollTimedOut;
	}

	/**
	 * what identifies the message, so a later call with a non-positive delay and the same what
	 * cancels it.
	 */
	public void touchPollTimer(int what, long delay) {
		Logger.info(TAG, "MarsServiceProxy touchPollTimer, what = " + what + ", delay = " + delay);
		XlogManager.getInstance().writeLog("MarsServiceProxy touchPollTimer, what = " + what + ", delay = " + delay);
		// A positive delay adds a message and leaves any earlier one pending; otherwise pending
		// messages with that what are removed and a reset of pollTimedOut is posted to the main
		// looper.
		if (delay > 0) {
			pollTimerHandler.sendEmptyMessageDelayed(what, delay);
		} else {
			pollTimerHandler.removeMessages(what);
			pollTimerHandler.post(new Runnable() {
				@Override
				public void run() {
					setPollTimedOut(false);
				}
			});
		}
	}

	public void setForeground(boolean set) {
		// The flag is stored first so that a later onServiceConnected can pass it on.
		isForeground = set;
		try {
			if (remoteService == null || serviceState != ServiceConnect.ConnectSucc) {
				ensureServiceBound();
			} else {
				remoteService.setForeground(set ? 1 : 0);
				if (loginState != SessionLogin.LoginSucc) {
					requestOpenSession();
				}
			}
		} catch (RemoteException e) {
			resetConnection();
			e.printStackTrace();
		}
	}

	/**
	 * The application context is kept so that no Activity is held by the singleton.
	 */
	public void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public void setProfile(ConnectOptions options) {
		profile = options;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String value) {
		sessionKey = value;
	}

	public void setServiceConfig(MarsConfig config) {
		this.config = config;
	}

	/**
	 * A null listener removes the entry. Otherwise the listener is added only if none is
	 * registered, so an existing one is never replaced; remove it first.
	 */
	public void setPushListener(int cmd, AuthCallback listener) {
		if (listener == null) {
			pushListeners.remove(cmd);
		} else {
			if (pushListeners.get(cmd) == null)
				pushListeners.put(cmd, listener);
		}
	}

	private static final String TAG = "yzj-im";
	/**
	 * Milliseconds before the open-session timeout message fires.
	 */
	private static final int TIME_OUT = 3 * 1000;

	/**
	 * serviceState is set under the same lock as ensureServiceBound. The push filter and session
	 * callback are registered before requestOpenSession so that onOpenSession reaches this proxy.
	 */
	@Override
	public void onServiceConnected(ComponentName cName, IBinder iBinder) {
		try {
			log("MarsServiceProxy onServiceConnected");
			synchronized (MarsServiceProxy.class) {
				serviceState = ServiceConnect.ConnectSucc;
			}
			remoteService = MarsService.MarsServiceStub.asInterface(iBinder);
			remoteService.registerPushFilter(pushFilter);
			remoteService.registerSessionCallback(sessionCallback);
			// Any exception here, including a null accountInfo, ends in the catch below, which
			// resets the connection and rebinds.
			remoteService.updateSession(accountInfo.uin, accountInfo.userName);
			if (isForeground)
				remoteService.setForeground(1);
			ConnectionListener listener = statusListener;
			if (listener != null) {
				// The status listener gets 2 after a disconnect and 0 on the first connect.
				if (reconnecting) {
					listener.onStateChanged(2);
				} else {
					listener.onStateChanged(0);
				}
			}
			reconnecting = false;
			requestOpenSession();
		} catch (Exception e) {
			resetConnection();
			e.printStackTrace();
		}
	}

	/**
	 * The process hosting the service has gone away. Nothing rebinds here; a later
	 * ensureServiceBound call, such as from processNextTask or setForeground, does that.
	 */
	@Override
	public void onServiceDisconnected(ComponentName cName) {
		log("MarsServiceProxy onServiceDisconnected");
		remoteService = null;
		serviceState = ServiceConnect.ConnectFail;
		loginState = SessionLogin.LoginFail;
		reconnecting = true;
		ConnectionListener listener = statusListener;
		if (listener != null)
			listener.onStateChanged(1);
	}

	/**
	 * Same as enqueue; used where a task sends its own follow-up, such as the next page.
	 */
	public void send(AbsMarsTask marsTask) {
		// Same as enqueue; used where a task sends its own follow-up, such as the next page.
		enqueue(marsTask);
	}

	public void enqueue(AbsMarsTask marsTask) {
		// While polling (the long link timed out), an HTTP request task is sent as plain HTTP and
		// its response goes to the task as the Mars channel would have delivered it.
		if (pollTimedOut && marsTask instanceof HttpRequestTask) {
			final HttpRequestTask httpTask = (HttpRequestTask) marsTask;
			IMExecutors.getGeneralExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						httpTask.onResponse(IMExecutors.serialize(NetworkManager.getInstance().performRequest(httpTask.request)));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			return;
		}
		// HttpRequestTask and SendMessageTask are always queued and wait for the connection; any
		// other task is dropped without notice unless the proxy is connected and logged in.
		if (isConnectedAndLoggedIn() || marsTask instanceof HttpRequestTask
				|| marsTask instanceof SendMessageTask) {
			pendingTasks.offer(marsTask);
		}
	}

	/**
	 * Reports type 18 with content such as "123 msgCmd isForeground_0 ". cmd becomes
	 * "pushDataIsNull" when parsing failed and "cmdIsNull" when the key is missing.
	 */
	private void onPush(JSONObject pushData) {
		String cmd = pushData == null ? "pushDataIsNull" : pushData.optString("cmd", "cmdIsNull");

		String sessionId = getSessionId();
		int foregroundStatus = isForeground ? 1 : 0;

		XlogRecord recordToCloud = new XlogRecord();
		recordToCloud.setMethodName("onPush");
		recordToCloud.setContent(sessionId + " " + cmd + " isForeground_" + foregroundStatus + " ");
		recordToCloud.setClassName(getClass().getSimpleName());
		XlogManager.getInstance().report("", recordToCloud, 18);
	}

	private void log(String message) {
		Logger.info(TAG, message);
	}

	/**
	 * Any which other than 0 means slot 1, and the same holds for setStatus and getId.
	 */
	private int getStatus(int which) {
		return which == 0 ? statusSlot0 : statusSlot1;
	}

	private void setStatus(int which, int status) {
		if (which == 0) {
			statusSlot0 = status;
		} else {
			statusSlot1 = status;
		}
	}

	private String getId(int which) {
		return which == 0 ? inId : ouId;
	}

	private String getStatusName(int status) {
		return statusNames.get(status);
	}

	/**
	 * try to update receiving status.
	 *
	 * @param which slot index of statusSlot0 or statusSlot1 to update
	 * @param status new status to update to
	 * @param errorMsg error message, if any
	 * @param resultCallback this callback would be invoked to notify the actual updating result
	 */
	public void tryUpdateReceivingStatus(int which, int status, String errorMsg, String reqId,
										 ValueCallback<Boolean> resultCallback) {
		// Rules per status: 10 with which 2 moves both slots from 0, -1, 110 or 201 when they are
		// equal or slot1 is 202; otherwise 10 moves one slot from 202. 110 sets both slots when
		// either is at 10. 202 moves each slot that is at 10. 200 moves a slot from 10 or 202 and
		// stores reqId. 0 and -1 always set both slots. Example: slots (201, 202) with which 2 and
		// status 10 become (10, 10).
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Values from before the change are kept for the log line below.
				int st0Before = statusSlot0;
				int st1Before = statusSlot1;

				boolean changed = false;
				switch (status) {
					case 10:
						if (which == 2) {
							if ((statusSlot0 == statusSlot1 || statusSlot1 == 202)
									&& (statusSlot0 == 0
									|| statusSlot0 == -1
									|| statusSlot0 == 110
									|| statusSlot0 == 201)) {
								changed = true;
								statusSlot0 = status;
								statusSlot1 = status;
							}
						} else {
							if (getStatus(which) == 202) {
								changed = true;
								setStatus(which, status);
							}
						}
						break;
					case 110:
						if (statusSlot0 == 10
								|| statusSlot1 == 10)  {
							changed = true;
							statusSlot0 = status;
							statusSlot1 = status;
							if (!TextUtils.isEmpty(errorMsg)) {
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 202:
						if (statusSlot0 == 10) {
							changed = true;
							statusSlot0 = status;
						}
						if (statusSlot1 == 10) {
							changed = true;
							statusSlot1 = status;
						}
						break;
					case 200:
						if (getStatus(which) == 10
								|| getStatus(which) == 202) {
							changed = true;
							setStatus(which, status);
							setId(which, reqId);
						}
						break;

					// "figured_no_update" moves a slot from 10 or 202 without an id check. Any
					// other 201 needs the slot at 200 and a matching reqId (both null also
					// counts), and clears the stored id.
					case 201:
						if ("figured_no_update".equals(errorMsg)) {
							if (getStatus(which) == 10
									|| getStatus(which) == 202) {
								changed = true;
								setStatus(which, status);
							}
						} else{
							if (getStatus(which) == 200
									&& (TextUtils.equals(getId(which), reqId)
									|| (getId(which) == null && reqId == null))) {
								changed = true;
								setStatus(which, status);
								setId(which, null);
							}
						}

						if (changed) {
							if (!TextUtils.isEmpty(errorMsg) && !errorMsg.equals("figured_no_update"))
								Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
						}
						break;

					case 0:
					case -1:
						changed = true;

						statusSlot0 = status;
						statusSlot1 = status;
						break;

					default:
						break;
				}
				// The callback always gets the result. IMError is posted only on a change,
				// carrying the which, status and errorMsg of the request.
				if (resultCallback != null) {
					resultCallback.onReceiveValue(changed);
				}
				if (changed) {
					EventBus.getDefault().post(new IMError(which, status, errorMsg));
				}

				// In the log, in0 and in1 are slot 0 before and after, and ou0 and ou1 are slot 1
				// before and after.
				String msg = String.format(Locale.US, "tryUpdateReceivingStatus done, req_which: %d, req_status: %s, " +
								"changed: %s, in0: %s, in1: %s, ou0: %s, ou1: %s, inId: %s, ouId: %s, reqId: %s, errorMsg: %s",
						which, getStatusName(status), changed, getStatusName(st0Before),
						getStatusName(statusSlot0), getStatusName(st1Before), getStatusName(statusSlot1),
						inId, ouId, reqId, errorMsg);
				Logger.debug(TAG, msg);

				XlogManager.getInstance().writeLog(msg);
			}
		});
	}
}
