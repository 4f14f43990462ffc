/*
 * Fans audio frames out over UDP to a changing set of receiver addresses on its own thread.
 * Producers call enqueueAudio, which holds at most two frames. The run loop polls each frame,
 * stamps a 16-bit sequence number into bytes 2 and 3, and sends a copy to each target through one
 * DatagramSocket. When nothing has been sent for over 100 ms it sends a fixed silence frame
 * instead. Just before each real frame it drops the targets queued by markForRemoval. Removing the
 * last target, or calling shutdown, stops the loop and closes the socket.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.common.utils.LeLog;
import com.hpplay.sdk.source.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioDistributor
        extends Thread
        implements Pausable {
    private final String logTag = "MultiMirrorAudioDistributor";
    private final int keepAliveInterval = 3000;
    private final int seqModulo = 65535;
    private long lastSendMillis;
    /**
     * With capacity 2, offer in enqueueAudio returns false and drops the frame when two frames
     * already wait, so a slow loop loses audio rather than falling behind.
     */
    private LinkedBlockingQueue<byte[]> pendingAudio = new LinkedBlockingQueue<byte[]>(2);
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Targets are used only for their address and port. The copy-on-write list lets addTargets run
     * from other threads while the loop iterates.
     */
    private List<DatagramPacket> targets = new CopyOnWriteArrayList<DatagramPacket>();
    private Vector<String> removedIps = new Vector();
    private DatagramSocket socket;
    /**
     * Bytes 2 and 3 are overwritten with the sequence number on each use, so this array is shared
     * mutable state of the loop thread.
     */
    private byte[] silenceFrame = new byte[]{-128, 96, -60, 62, -89, -110, -14, -38, 0, 0, 0, 0, 0, 104, 52, 0};
    private boolean ready;
    private short sequence = 0;
    private boolean paused = false;

    public AudioDistributor() {
        try {
            this.socket = new DatagramSocket();
            this.ready = true;
        } catch (SocketException e) {
            Logger.error("MultiMirrorAudioDistributor", e);
        }
    }

    private void sendToTargets(byte[] buffer) {
        int i;
        // Nothing is sent for an empty buffer, with no targets, or while paused, although the
        // caller has already advanced the sequence number.
        if (buffer.length <= 0 || this.targets.size() <= 0 || this.paused) {
            return;
        }
        try {
            i = 0;
            // One send failure ends this loop through the catch below, so later targets miss this
            // frame.
            while (i < this.targets.size()) {
                DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length, this.targets.get(i).getAddress(), this.targets.get(i).getPort());
                this.socket.send(packet);
                ++i;
            }
        } catch (Exception e) {
            Logger.error("MultiMirrorAudioDistributor", e);
        }
    }

    /**
     * Runs only on the loop thread before each queued frame, so a removal waits until audio is
     * next pending.
     */
    private void removeDisconnectedTargets() {
        int i;
        if (this.removedIps.size() > 0) {
            i = 0;
            while (i < this.targets.size()) {
                for (int k = 0; k < this.removedIps.size(); ++k) {
                    // On a match both the queued IP and the target go; after the break, the ++i
                    // turns -1 into 0.
                    if (!this.targets.get(i).getAddress().getHostAddress().equals(this.removedIps.get(k))) continue;
                    this.removedIps.remove(k);
                    this.targets.remove(i);
                    // restart the scan from the first target
                    i = -1;
                    break;
                }
                ++i;
            }
            // IPs that matched no target are discarded here, not kept for later.
            this.removedIps.clear();
        }
        // Also reached when no IPs were queued; an empty target list stops the thread for good.
        if (this.targets.size() == 0) {
            this.shutdown();
        }
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    public void markForRemoval(String targetIp) {
        this.removedIps.add(targetIp);
    }

    /**
     * Frames are dropped while there are no targets, and by offer when the queue is full.
     */
    public void enqueueAudio(byte[] audioDatas) {
        if (this.targets.size() > 0) {
            this.pendingAudio.offer(audioDatas);
        }
    }

    public void addTargets(DatagramPacket ... targets) {
        int i = 0;
        while (i < targets.length) {
            this.targets.add(targets[i]);
            ++i;
        }
    }

    @Override
    public void unpause() {
        this.paused = false;
    }

    /**
     * The interrupt wakes the loop from Thread.sleep, whose InterruptedException ends run; stopped
     * ends it between iterations.
     */
    public void shutdown() {
        try {
            this.stopped.set(true);
            this.interrupt();
            this.targets.clear();
            this.pendingAudio.clear();
            this.socket.close();
        } catch (Exception e) {
            Logger.error("MultiMirrorAudioDistributor", e);
        }
    }

    @Override
    public void run() {
        super.run();
        while (!this.stopped.get()) {
            try {
                if (this.pendingAudio.size() > 0) {
                    this.removeDisconnectedTargets();
                    byte[] newspeex = this.pendingAudio.poll();
                    short i = this.sequence;
                    this.sequence = (short) (this.sequence + 1);
                    // sequence number goes into bytes 2 and 3 of the packet header
                    newspeex[2] = (byte) ((i = this.sequence) % '\uffff' >> 8);
                    newspeex[3] = (byte) (i % '\uffff');
                    this.sendToTargets(newspeex);
                    this.lastSendMillis = System.currentTimeMillis();
                    continue;
                }
                // keep the receivers alive with a silent frame when no audio was sent for 100 ms
                if (System.currentTimeMillis() - this.lastSendMillis > 100L) {
                    short i = this.sequence;
                    this.sequence = (short) (this.sequence + 1);
                    byte[] frame = this.silenceFrame;
                    frame[2] = (byte) ((i = this.sequence) % '\uffff' >> 8);
                    frame = this.silenceFrame;
                    frame[3] = (byte) (i % '\uffff');
                    this.sendToTargets(this.silenceFrame);
                    this.lastSendMillis = System.currentTimeMillis();
                }
                Thread.sleep(2L);
                continue;
            } catch (InterruptedException e) {
                Logger.error("MultiMirrorAudioDistributor", e);
                break;
            } catch (Exception e) {
                LeLog.w("MultiMirrorAudioDistributor", e);
                continue;
            }
        }
    }
}
