/*
 * Runs a background thread that connects queued mirror sessions to one shared MultiMirrorCast and
 * reports the outcome to an IConferenceMirrorListener when the listener is one. addClients appends
 * sessions to a queue and drops any whose device id the cast already holds. On each pass, run does
 * three things. The first time, or whenever the cast is not running, it picks a free local port
 * and starts the cast's protocol server there. It then drives every queued session through
 * startClient and hands the successful ones to the cast. Finally it clears the queue and waits on
 * the monitor from getLock. release sets the stop flag, interrupts the wait and drops the cast,
 * which ends the loop.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.hpplay.sdk.source.api.IConferenceMirrorListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.log.Logger;
import com.hpplay.sdk.source.mirror.MirrorSession;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多接收端控制类
 */
public class MultiMirrorRtspManager extends Thread {
    private final String tag = "MultiMirrorRtspManager";
    /**
     * Set once at construction in yyyyMMddHHmmss form; startClient stamps it on every session, so
     * all receivers of one manager share the same value.
     */
    public String sessionTime;
    /**
     * Starting port for the protocol server; run moves it upward past ports found in use and keeps
     * the new value, so a later restart probes from there.
     */
    public int port = 52123;
    /**
     * Holds the result of the latest audio setup or record step in startClient, shared across all
     * sessions.
     */
    private boolean setupOk;
    private MultiMirrorCast distributor;
    private AtomicBoolean stopFlag = new AtomicBoolean(false);
    private ILelinkPlayerListener listener;
    /**
     * Queue of sessions waiting for setup; addClients fills it and run empties it after each pass.
     */
    private Vector<MirrorSession> clients = new Vector<MirrorSession>();
    /**
     * Monitor that run holds while working and waits on between passes; the next pass starts only
     * after it is notified.
     */
    private Object lock = new Object();
    public boolean running = false;
    /**
     * Device ids that passed startClient in the most recent setupClients call; it is cleared at
     * the start of each call, so earlier passes are not kept.
     */
    private List<String> validDevs = new ArrayList<String>();
    private boolean audioEnabled;
    /**
     * True only for the constructor given a MediaProjection; only then does setupClients report
     * connected devices.
     */
    private boolean useProjection = false;

    public MultiMirrorRtspManager(ILelinkPlayerListener listener, boolean audioEnabled) {
        super.setName("MultiMirrorRtspManager");
        this.audioEnabled = audioEnabled;
        this.listener = listener;
        useProjection = false;
        distributor = new MultiMirrorCast(listener, audioEnabled);
        initSessionTime();
    }

    public MultiMirrorRtspManager(ILelinkPlayerListener listener, boolean audioEnabled, MediaProjection projection, Context context) {
        super.setName("MultiMirrorRtspManager");
        this.audioEnabled = audioEnabled;
        useProjection = true;
        this.listener = listener;
        distributor = new MultiMirrorCast(listener, audioEnabled, projection, context);
        initSessionTime();
    }

    /**
     * Errors reach the listener only when it implements IConferenceMirrorListener; otherwise
     * nothing is reported.
     */
    private void reportError(int what, int extra, String url) {
        if (null != listener && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(what, extra, url);
        }
    }

    /**
     * Reports a device already held by the cast as error 101 with extra 201, passing the device id
     * in the url argument.
     */
    private void reportDuplicate(String dev) {
        Logger.e(tag, "start callback duplication of devs");
        if (null != listener && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onError(101, 201, dev);
        }
    }

    /**
     * Goes through status query, video setup, optional audio setup and record, in that order, and
     * stops at the first step that fails after reporting one error code. An exception thrown
     * inside is logged and the method returns false, so that session counts as invalid.
     */
    private boolean startClient(final MirrorSession session) {
        try {
            Logger.info(tag, "start runing");
            session.setSessionTime(sessionTime);
            int mirrorStatus = session.queryMirrorStatus();
            // Status 0, 10 or 12 aborts with error 211010 and an extra code specific to each
            // status; any other status goes on to video setup.
            if (mirrorStatus == 0) {
                reportError(211010,
                        211011, session.getDeviceId());
                return false;
            } else if (mirrorStatus == 10) {
                reportError(211010,
                        211026, session.getDeviceId());
                return false;
            } else if (mirrorStatus == 12) {
                reportError(211010,
                        211027, session.getDeviceId());
                return false;
            }
            Logger.info(tag, "start get mirror info");
            int REFRESH = session.setupVideo(port);
            Logger.e(tag, "VedioSetup" + setupOk);
            // A setupVideo result of 12 or 0 aborts with error 211000; every other value counts as
            // success.
            if (REFRESH == 12) {
                reportError(211000,
                        211015, session.getDeviceId());
                return false;
            } else if (REFRESH == 0) {
                reportError(211000,
                        211022, session.getDeviceId());
                return false;
            }
            if (audioEnabled) {
                setupOk = session.setupAudio();
                Logger.e(tag, "AudioSetup" + setupOk);
                if (!setupOk) {
                    reportError(211020,
                            211022, session.getDeviceId());
                    return false;
                }
                Logger.e(tag, "start audio recoder");
            }
            // Record runs whether or not audio was set up; it is the last step, so reaching true
            // here means the session is fully started.
            setupOk = session.record();
            Logger.e(tag, "tRecord" + setupOk);
            if (!setupOk) {
                reportError(211020,
                        211023, session.getDeviceId());
                return false;
            }
        } catch (Exception e) {
            Logger.exception(tag, e);
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null or empty list, otherwise a new list of the sessions that started, in
     * input order. Each session is tried in turn, so one failure does not stop the others, and
     * failed device ids are reported together after the loop.
     */
    private List<MirrorSession> setupClients(List<MirrorSession> clients) {
        List<MirrorSession> valids = null;
        if (null != clients && clients.size() > 0) {
            validDevs.clear();
            valids = new LinkedList<>();
            List<String> invalids = new ArrayList<>();
            for (int i = 0; i < clients.size(); i++) {
                boolean ready = this.startClient(clients.get(i));
                if (ready) {
                    valids.add(clients.get(i));
                    validDevs.add(clients.get(i).getDeviceId());
                } else {
                    Logger.debug(tag, "rtsp init error");
                    invalids.add(clients.get(i).getDeviceId());
                }
                Logger.debug(tag, " valid list size is :  " + valids.size());
            }
            // Connected devices are reported only in projection mode and only when at least one
            // session succeeded.
            if (useProjection) {
                if (validDevs.size() > 0) {
                    reportConnected(validDevs);
                }
            }
            if (invalids.size() > 0) {
                reportConnectFailed(invalids);
            }
        }
        return valids;
    }

    private void reportConnectFailed(List<String> invalids) {
        Logger.e(tag, "start callback connect failed devs");
        if (null != listener && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onConnectFailedDevs(invalids);
        }
    }

    private void reportConnected(List<String> connects) {
        Logger.e(tag, "start callback connect success devs");
        if (null != listener && listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) listener).onConnectedDevs(connects);
        }
    }

    /**
     * Formats with the device's default time zone and locale, giving a 14-digit stamp.
     */
    private void initSessionTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date());
        sessionTime = time;
    }

    /**
     * Exposes the monitor run waits on, so code that adds sessions can synchronize on it and
     * notify to start a pass.
     */
    public Object getLock() {
        return lock;
    }

    /**
     * Mutates the caller's list: each session whose device id matches one the distributor already
     * holds is removed from connects and reported, and the rest are appended to the queue.
     * Example: with connects [A, B, C] and A held, A is removed at i=0, i steps back to -1 and
     * then to 0, so B is checked next. Sessions that are only waiting in the queue are not
     * compared.
     */
    public void addClients(List<MirrorSession> connects) {
        Logger.e(tag, " start add rtsp client ");
        for (int i = 0; i < connects.size(); i++) {
            if (distributor.getDevices().size() > 0) {
                boolean isDuplication = false;
                String duplicationDev = null;
                for (int j = 0; j < distributor.getDevices().size(); j++) {
                    String connctedClient = distributor.getDevices().get(j).getDeviceId();
                    if (connctedClient.equals(connects.get(i).getDeviceId())) {
                        isDuplication = true;
                        duplicationDev = connctedClient;
                        break;
                    }
                }
                if (isDuplication) {
                    connects.remove(i);
                    Logger.e(tag, " devs of duplication");
                    reportDuplicate(duplicationDev);
                    // step back so the element shifted into this slot is checked next
                    i--;
                    continue;
                }
            }
            clients.add(connects.get(i));
        }
    }

    /**
     * Returns true when a TCP connection to the local port succeeds, and also when probing throws
     * for any other reason, because flag starts as true.
     */
    public boolean isLocalPortInUse(int port) {
        boolean flag = true;
        try {
            flag = isPortOpen("127.0.0.1", port);
        } catch (Exception e) {
            Logger.exception(tag, e);
        }
        return flag;
    }

    /**
     * A completed connect means something is listening on the port; any IOException while
     * connecting, such as a refused connection, yields false. exists is never changed, so reaching
     * the end always returns true.
     */
    public boolean isPortOpen(String ip, int port) throws UnknownHostException {
        InetAddress address = InetAddress.getByName(ip);
        Socket socket;
        boolean exists = true;
        try {
            socket = new Socket(address, port);
        } catch (IOException e) {
            Logger.exception(tag, e);
            return false;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Logger.exception(tag, e);
        }
        return exists;
    }

    public MultiMirrorCast getDistributor() {
        return distributor;
    }

    /**
     * Clears the distributor only while no sessions are queued.
     */
    public void clearForRestart() {
        Logger.e(tag, " clearAllForRestart ");
        if (clients.size() == 0) {
            distributor.clearAll();
        }
    }

    /**
     * Returns the live list, which the next setupClients call clears and refills.
     */
    public List<String> getValidDevs() {
        return validDevs;
    }

    /**
     * Disconnects all devices only when the queue is empty and the distributor has not been
     * released.
     */
    public void stopDistributor() {
        if (null != distributor && clients.size() == 0) {
            Logger.e("MultiMirrorRtspManagerstop", ">>>>stopMirrorDistributor");
            distributor.disconnectAllDevices();
        }
    }

    /**
     * Setting the flag before interrupting makes the loop exit either at its next check or from
     * wait, where the interrupt raises InterruptedException and breaks out. Once the field is
     * null, any later pass stops at its null check.
     */
    public void release() {
        stopFlag.set(true);
        interrupt();
        Logger.e(tag, "multiMirror rtspclient manager release");
        if (null != distributor) {
            distributor.release();
            distributor = null;
        }
        running = false;
    }

    @Override
    public void run() {
        // Thread.run does nothing here because this thread was created without a Runnable.
        super.run();
        synchronized (lock) {
            while (!stopFlag.get()) {
                // Copied to a local, so a release on another thread that nulls the field does not
                // affect the rest of this pass.
                MultiMirrorCast cast = distributor;
                if (null == cast) {
                    break;
                }
                running = true;
                if (!cast.running) {//第一次连接设备 或 在特殊情况下 distributor内部的线程被终止时
                    // Moves the port up by 1 to 10 and tests it again, until a port that is not
                    // in use is found.
                    Random random = new Random();
                    while (isLocalPortInUse(port)) {
                        // Example: with 52123 in use and a draw of 4, the next probe is 52127.
                        int randomInt = random.nextInt(10) + 1;
                        port += randomInt;
                        Logger.info(tag, "port is use ,new port is :" + port);
                    }
                    // The server is started on the chosen port before the sessions run setupVideo,
                    // which is given that same port.
                    cast.startProtocolServer(port);
                    List<MirrorSession> valids = setupClients(clients);
                    cast.addDevices(valids);
                    cast.start();
                } else {//已经开始连接设备，再有设备接入时 - 不能反复调用distributor内部的start
                    Logger.e("MultiMirrorRtspManageradd", "-----------start exe rtsp---------");
                    List<MirrorSession> valids = setupClients(clients);
                    cast.addDevices(valids);
                }
                try {
                    // Clearing before the wait keeps the sessions handled in this pass from being
                    // set up again on the next one.
                    clients.clear();
                    lock.wait();
                } catch (InterruptedException e) {
                    Logger.exception(tag, e);
                    break;
                }
            }
        }
    }

}
