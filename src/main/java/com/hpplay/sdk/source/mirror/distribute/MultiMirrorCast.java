/*
 * Coordinates mirroring to several receivers. It owns the list of MirrorSession devices, one video
 * distributor that streams to their sessions, and, in multicast mode, an AudioDistributor
 * registered as that distributor's listener. Devices join through addDevices, which releases the
 * encoder, registers each session and then restarts it. They leave through removeDevice,
 * disconnectAllDevices, clearAll or release. As a thread it sends heartbeats to the devices in
 * rounds and drops those whose heartbeat fails. The methods that change the device list, apart
 * from clearAll, are synchronized on this instance, and the run loop copies the list under the
 * same lock before doing network work.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.text.TextUtils;

import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.sdk.source.api.IConferenceMirrorListener;
import com.hpplay.sdk.source.api.ILelinkPlayerListener;
import com.hpplay.sdk.source.common.utils.HapplayUtils;
import com.hpplay.sdk.source.log.Logger;
import com.hpplay.sdk.source.mirror.MirrorSession;
import com.hpplay.sdk.source.protocol.ProtocolServer;
import com.hpplay.sdk.source.protocol.Session;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MultiMirrorCast extends Thread implements Pausable {
    private static final String logTag = "MultiMirrorCast";
    /**
     * Set true while run executes; set false when run ends or release is called.
     */
    public boolean running;
    protected ProtocolServer protocolServer;
    /**
     * Once true, the heartbeat loop exits at its next check; nothing here sets it back.
     */
    private AtomicBoolean released;
    private List<MirrorSession> devices;
    private MediaProjection projection;
    private Context context;
    private ILelinkPlayerListener listener;
    /**
     * These are the defaults read by startEncoder; the setters below affect only encoders created
     * afterwards.
     */
    private int screenWidth = 1280;
    private int screenHeight = 720;
    private int bitrate = 0x400000;
    private int frameRate = 17;
    private ThreadedVideoDistributor encoder;
    private AudioDistributor audioDistributor;
    /**
     * When true, audio goes by UDP to each device's IP and port through an AudioDistributor;
     * otherwise no audio distributor is created.
     */
    private boolean multicast;

    /**
     * Starts a ThreadedVideoDistributor at once with the default settings, since no projection is
     * given.
     */
    MultiMirrorCast(ILelinkPlayerListener listener, boolean multicast) {
        this.released = new AtomicBoolean(false);
        this.devices = new LinkedList();
        this.setName("MultiMirrorCast");
        this.running = false;
        this.multicast = multicast;
        this.listener = listener;
        this.startEncoder();
    }

    /**
     * Starts no encoder; addDevices creates one when devices first arrive, a
     * MultiMirrorSRDistributor because a projection is given.
     */
    MultiMirrorCast(ILelinkPlayerListener listener, boolean multicast, MediaProjection mediaProjection, Context context) {
        this.released = new AtomicBoolean(false);
        this.devices = new LinkedList();
        this.context = context;
        this.setName("MultiMirrorCast");
        this.running = false;
        this.projection = mediaProjection;
        this.multicast = multicast;
        this.listener = listener;
    }

    @Override
    public void pause() {
        if (this.audioDistributor != null) {
            this.audioDistributor.pause();
        }
        if (this.encoder != null) {
            this.encoder.pause();
            // Pausing also releases the encoder; unpause() restarts it.
            this.encoder.releaseEncoder();
        }
    }

    /**
     * Reads the real screen size first. Preset 1 keeps it and falls back to 1920x1080. Preset 2
     * divides it by 1.5, so 1920x1080 becomes 1280x720, and falls back to 1280x720. Preset 3 keeps
     * it and falls back to 1280x720. Any other value keeps the screen size, even if zero.
     */
    public void setResolutionPreset(int resolution) {
        this.screenWidth = ScreenUtil.getScreenWidth(this.context);
        this.screenHeight = ScreenUtil.getScreenHeight(this.context);
        if (1 == resolution) {
            if (this.screenWidth == 0 || this.screenHeight == 0) {
                this.screenWidth = 1920;
                this.screenHeight = 1080;
            }
        } else if (2 == resolution) {
            if (this.screenWidth == 0 || this.screenHeight == 0) {
                this.screenWidth = 1280;
                this.screenHeight = 720;
            } else {
                this.screenWidth = (int) ((float) this.screenWidth / 1.5f);
                this.screenHeight = (int) ((float) this.screenHeight / 1.5f);
            }
        } else if (3 == resolution && (this.screenWidth == 0 || this.screenHeight == 0)) {
            this.screenWidth = 1280;
            this.screenHeight = 720;
        }
    }

    /**
     * Does nothing until an encoder exists. The audio removal is only queued, and AudioDistributor
     * applies it when it next has audio to send. Only the first device with that IP is
     * disconnected.
     */
    public synchronized void removeDevice(String targetIP) {
        Logger.info(logTag, "deleteDevice");
        if (this.encoder == null || TextUtils.isEmpty(targetIP)) {
            return;
        }
        if (this.multicast && this.audioDistributor != null) {
            this.audioDistributor.markForRemoval(targetIP);
        }
        this.encoder.removeDevice(targetIP);
        boolean isRemove = false;
        int k = 0;
        while (k < this.devices.size()) {
            if (this.devices.get(k).getIp().equals(targetIP)) {
                this.devices.remove(k).disconnect();
                isRemove = true;
                break;
            }
            ++k;
        }
        // Only an IConferenceMirrorListener is told whether a matching device was found.
        if (this.listener instanceof IConferenceMirrorListener) {
            ((IConferenceMirrorListener) this.listener).onError(211005, isRemove ? 211034 : 211035, targetIP);
        }
    }

    public synchronized void addDevices(List<MirrorSession> devices) {
        if (devices == null || devices.size() <= 0) {
            return;
        }
        // A missing or not-ready encoder is replaced by fresh distributors, which also replaces
        // the audio distributor and its targets.
        if (!(this.encoder != null && this.encoder.isEncoderReady())) {
            Logger.info(logTag, "start create a new Distributor");
            this.releaseDistributor();
            this.startEncoder();
        }
        Logger.info(logTag, "release---> release encoder  ");
        // The encoder is released while sessions are added and restarted afterwards, so each new
        // session receives a stream from a restarted encoder.
        this.encoder.releaseEncoder();
        int i = 0;
        while (i < devices.size()) {
            this.devices.add(devices.get(i));
            this.encoder.addDevices(new Session[]{devices.get(i).getSession()});
            if (this.multicast) {
                try {
                    // The one-byte packet only carries the address and port that AudioDistributor
                    // copies into its own packets. An unresolvable host is logged and skipped for
                    // audio, while its session still gets video.
                    DatagramPacket packet = new DatagramPacket(new byte[]{0}, 0);
                    packet.setAddress(InetAddress.getByName(devices.get(i).getIp()));
                    packet.setPort(devices.get(i).getPort());
                    this.audioDistributor.addTargets(packet);
                } catch (Exception ex) {
                    Logger.error(logTag, ex);
                }
            }
            ++i;
        }
        Logger.info(logTag, "mcast---> restart  Encoder ");
        this.encoder.restartEncoder();
    }

    @Override
    public void unpause() {
        if (this.audioDistributor != null) {
            this.audioDistributor.unpause();
        }
        if (this.encoder != null) {
            this.encoder.unpause();
            this.encoder.restartEncoder();
        }
    }

    /**
     * Presets map to 7340032 (7 x 1048576), 4194304 (also the default) and 1048576; any other
     * value leaves the bitrate unchanged.
     */
    public void setBitratePreset(int preset) {
        if (4 == preset) {
            this.bitrate = 7340032;
        } else if (5 == preset) {
            this.bitrate = 4194304;
        } else if (6 == preset) {
            this.bitrate = 1048576;
        }
    }

    /**
     * The audio distributor is created only in multicast mode and only if the new encoder reports
     * ready; the encoder thread is started either way.
     */
    void startEncoder() {
        this.encoder = this.projection != null ? new MultiMirrorSRDistributor(this.screenWidth, this.screenHeight, this.bitrate, this.frameRate, this.projection, this.context) : new ThreadedVideoDistributor(this.screenWidth, this.screenHeight, this.bitrate, this.frameRate);
        if (this.encoder.isEncoderReady()) {
            this.encoder.setEncoderEnabled(true);
            if (this.multicast) {
                this.audioDistributor = new AudioDistributor();
                this.audioDistributor.start();
                this.encoder.setListener(this.audioDistributor);
            }
        }
        this.encoder.start();
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Serves on the local IP from HapplayUtils at the given port and reports to the current
     * listener.
     */
    public void startProtocolServer(int port) {
        this.protocolServer = new ProtocolServer(this.listener, HapplayUtils.getLoaclIp(), port);
        this.protocolServer.startServer();
    }

    public boolean isEncoding() {
        return this.encoder != null && this.encoder.isEncoderReady();
    }

    public ThreadedVideoDistributor getEncoder() {
        return this.encoder;
    }

    public AudioDistributor getAudioDistributor() {
        return this.audioDistributor;
    }

    /**
     * Returns the live list, so callers that change it bypass the lock the other methods take.
     */
    public List<MirrorSession> getDevices() {
        return this.devices;
    }

    /**
     * Unlike release, this leaves the heartbeat loop running and the listener in place, and it
     * waits 50 ms before each disconnect.
     */
    public void clearAll() {
        Logger.info(logTag, "---- clearAllForRestart  ---");
        if (this.encoder != null) {
            this.encoder.shutdown();
            this.encoder = null;
        }
        if (this.audioDistributor != null) {
            this.audioDistributor.shutdown();
        }
        try {
            for (MirrorSession device : this.devices) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    Logger.error(logTag, e);
                }
                device.disconnect();
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
        this.devices.clear();
    }

    public List<String> getDeviceIps() {
        ArrayList<String> list = new ArrayList<String>();
        if (this.devices.size() > 0) {
            for (int j = 0; j < this.devices.size(); ++j) {
                list.add(this.devices.get(j).getIp());
            }
        }
        return list;
    }

    /**
     * Clearing the listener after onStop means later removeDevice and disconnectAllDevices calls
     * report nothing. The run loop sees released only after its current sleep, which can last up
     * to 5 seconds.
     */
    public synchronized void release() {
        boolean success;
        Logger.info(logTag, "release");
        this.running = false;
        if (this.protocolServer != null) {
            this.protocolServer.stopServer();
        }
        if (this.listener != null) {
            this.listener.onStop();
            this.listener = null;
        }
        this.released.set(true);
        this.releaseDistributor();
        if (this.devices != null) {
            for (MirrorSession dev : this.devices) {
                success = dev.disconnect();
                Logger.debug(logTag, "feedback--->dev ip --> " + dev.getIp() + "   " + success);
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                    Logger.error(logTag, e);
                }
            }
            this.devices.clear();
        }
    }

    /**
     * Each device is reported to a conference listener with 211005 and 211033, and the finally
     * block empties the list even if a disconnect throws.
     */
    public synchronized void disconnectAllDevices() {
        boolean success;
        this.releaseDistributor();
        if (this.devices != null) {
            try {
                for (MirrorSession dev : this.devices) {
                    success = dev.disconnect();
                    if (this.listener instanceof IConferenceMirrorListener) {
                        ((IConferenceMirrorListener) this.listener).onError(211005, 211033, dev.getIp());
                    }
                    Logger.debug(logTag, "feedback--->dev ip --> " + dev.getIp() + "   " + success);
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        Logger.error(logTag, e);
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, e);
            } finally {
                this.devices.clear();
            }
        }
    }

    /**
     * Audio stops before video; nulling both makes isEncoding false and lets addDevices build new
     * ones.
     */
    public void releaseDistributor() {
        Logger.info(logTag, "----------------- > releaseDistributor");
        if (this.audioDistributor != null) {
            this.audioDistributor.shutdown();
            this.audioDistributor = null;
        }
        if (this.encoder != null) {
            this.encoder.shutdown();
            this.encoder = null;
        }
    }

    @Override
    public void run() {
        this.running = true;
        Logger.info(logTag, "start audio recorder");
        while (!this.released.get()) {
            try {
                List<MirrorSession> snapshot;
                // Copying under the lock lets sendHeartbeat do network work without blocking
                // addDevices or removeDevice.
                synchronized (this) {
                    snapshot = new ArrayList<MirrorSession>(this.devices);
                }
                for (int i = 0; i < snapshot.size(); ++i) {
                    boolean success;
                    try {
                        Logger.info(logTag, "send hard beats ");
                        success = snapshot.get(i).sendHeartbeat();
                    } catch (Exception e) {
                        Logger.warn(logTag, "---------> " + e);
                        // An exception ends this round early, so the remaining devices wait for
                        // the next round.
                        break;
                    }
                    if (!success) {
                        MirrorSession device = snapshot.get(i);
                        Logger.debug(logTag, " sever disconnect dev ip --> " + device.getIp());
                        boolean removed;
                        // remove returns false for a device already taken out by removeDevice or a
                        // disconnect call, so handleDisconnect is skipped for it.
                        synchronized (this) {
                            removed = this.devices.remove(device);
                        }
                        if (removed) {
                            device.handleDisconnect();
                        }
                    }
                    // Devices are probed 100 ms apart and rounds repeat every 5 s. An interrupted
                    // sleep is caught below, and the loop continues until released.
                    Thread.sleep(100L);
                }
                Thread.sleep(5000L);
            } catch (Exception e) {
                Logger.error(logTag, e);
            }
        }
        this.running = false;
    }
}
