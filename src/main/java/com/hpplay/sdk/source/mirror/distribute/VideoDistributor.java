/*
 * Runs as a thread that encodes raw frames with a MirrorEncoder and writes each encoded buffer set
 * straight to every session's output stream, all on the encoding thread. Frames enter through
 * queueFrame into a two-slot queue. When no new frame comes for frameDelayMs, the last frame is
 * repeated through a one-slot spare queue with a later timestamp. A session whose write fails is
 * dropped and its ip reported to the listener. Ips marked with removeDevice are dropped just
 * before the next dispatch. If no session is left at that point, the distributor shuts itself
 * down, and run releases the codec when its loop ends.
 */
package com.hpplay.sdk.source.mirror.distribute;

import android.os.Environment;

import com.hpplay.sdk.source.log.Logger;
import com.hpplay.sdk.source.protocol.Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDistributor extends Thread implements Pausable {
    private final String logTag = "MultiMirrorVideoDistributor";
    /**
     * Target sessions, appended by addDevices and removed by failed writes in dispatch or by
     * removeMarkedDevices. Removed sessions are only dropped from the list, never closed here.
     */
    private Vector<Session> devices;
    /**
     * Capacity 2: when two frames are waiting, offer drops the new frame instead of blocking the
     * producer.
     */
    private LinkedBlockingQueue<Frame> inputQueue = new LinkedBlockingQueue(2);
    /**
     * Holds at most one repeat of the last frame, and is cleared when a fresh frame arrives.
     */
    private LinkedBlockingQueue<Frame> spareQueue = new LinkedBlockingQueue(1);
    protected AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * When true at the moment run starts, the thread returns at once.
     */
    protected boolean quit;
    private long lastDispatchTime = 0L;
    private Frame currentFrame;
    private BufferedOutputStream dumpStream;
    protected MirrorEncoder encoder;
    /**
     * Ips from removeDevice, consumed and cleared on the encoding thread by removeMarkedDevices.
     */
    private Vector<String> removedDevices = new Vector();
    private boolean paused = false;
    /**
     * While false, queueFrame rejects frames and run sleeps in 10 ms steps.
     */
    protected boolean encoderReady;
    private ByteBuffer[] primaryBuffers;
    private ByteBuffer[] secondaryBuffers;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    /**
     * Set to 200 by the sizing constructor. It is both the idle time before a repeat and the
     * timestamp step of each repeat.
     */
    private int frameDelayMs;

    /**
     * Sets up only the session list. The encoder stays null and encoderReady stays false, so a
     * started thread only idles until shutdown.
     */
    public VideoDistributor() {
        this.devices = new Vector();
    }

    /**
     * Initializes the codec at once, so encoderReady reflects codec setup before start. The
     * byteRate argument goes into bitRate unchanged.
     */
    public VideoDistributor(int width, int height, int byteRate, int frameRate) {
        this.devices = new Vector();
        this.width = width;
        this.height = height;
        this.bitRate = byteRate;
        this.frameRate = frameRate;
        this.frameDelayMs = 200;
        this.encoder = new MirrorEncoder();
        this.initEncoder();
    }

    private void initDumpStream() {
        File path = new File(this.getStoragePath() + File.separator + "yuvtest2");
        if (!path.exists()) {
            path.mkdirs();
        }

        File file = new File(this.getStoragePath() + File.separator + "yuvtest2" + File.separator + "yuvdata3.yuv");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger.w("MultiMirrorVideoDistributor", e);
            }
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(file, true);
            this.dumpStream = new BufferedOutputStream(outputStream);
        } catch (FileNotFoundException e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

    }

    @Override
    public void pause() {
        this.paused = true;
    }

    /**
     * The listener receives the remoteIp of every session whose write fails.
     */
    public void setListener(AudioDistributor AudioDistributor) {
        this.listener = AudioDistributor;
    }

    private AudioDistributor listener;

    /**
     * The frame is queued as is. run later reads its data buffer and may rewind it for a repeat.
     */
    public synchronized void queueFrame(Frame frame) {
        try {
            if (this.devices.size() > 0 && this.isEncoderReady()) {
                this.inputQueue.offer(frame);
            }
        } catch (Exception e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

    }

    /**
     * Marked sessions are dropped only when the loop next has encoded output to dispatch.
     */
    public void removeDevice(String id) {
        this.removedDevices.add(id);
    }

    public void setEncoderEnabled(boolean enable) {
        this.encoder.setEnabled(enable);
    }

    /**
     * Sessions are only appended here, and all writes to them happen on the encoding thread.
     */
    public void addDevices(Session... session) {
        for (int i = 0; i < session.length; ++i) {
            this.devices.add(session[i]);
        }

    }

    /**
     * Synchronized against queueFrame. With no sessions or while paused, the output is discarded.
     * Each remaining session gets the full buffer set in turn.
     */
    protected synchronized void dispatch(ByteBuffer... packets) throws IOException {
        if (this.devices.size() != 0 && !this.paused) {
            int[] positions = new int[packets.length];

            int i;
            for (i = 0; i < packets.length; ++i) {
                positions[i] = packets[i].position();
            }

            Logger.e("MultiMirrorVideoDistributor", "dispatch --> " + this.devices.size());

            // Example: two buffers at position 0 with limits 10 and 20. A write moves both
            // positions to their limits, and the restore puts them back to 0, so the next session
            // also receives all 30 bytes.
            for (i = 0; i < this.devices.size(); ++i) {
                try {
                    // A gathering write sends each buffer from its position and moves the
                    // positions forward. The stream is flushed after each session.
                    this.devices.get(i).getOutputStream().getChannel().write(packets);
                    this.devices.get(i).getOutputStream().flush();
                } catch (Exception e) {
                    Logger.w("MultiMirrorVideoDistributor", e);
                    if (this.listener != null) {
                        this.listener.markForRemoval(this.devices.get(i).remoteIp);
                    }

                    // Removing shifts later sessions down by one. The index steps back so the
                    // session moved into this slot is written next.
                    this.devices.remove(i);
                    Logger.e("MultiMirrorVideoDistributor", "start remove devs " + this.devices.size());
                    // When the last session fails, the exception leaves dispatch before positions
                    // are restored, and run catches it.
                    if (this.devices.size() == 0) {
                        throw new IOException("devs was disconnected");
                    }

                    // Keeps the index on the session that moved into this slot.
                    --i;
                }

                // restore the positions so the next device gets the whole packet
                for (int k = 0; k < packets.length; ++k) {
                    packets[k].position(positions[k]);
                }
            }

        }
    }

    @Override
    public void unpause() {
        this.paused = false;
    }

    /**
     * Uses the external storage directory when its state is "mounted".
     */
    public String getStoragePath() {
        return (Environment.getExternalStorageState().equals("mounted") ? Environment.getExternalStorageDirectory() : null).toString();
    }

    /**
     * Pending removal marks are cleared here, so marks set before a restart are never applied.
     */
    public void initEncoder() {
        this.removedDevices.clear();
        this.primaryBuffers = new ByteBuffer[3];
        this.secondaryBuffers = new ByteBuffer[2];
        this.encoderReady = this.encoder.initMediaCodec(this.width, this.height, this.bitRate, this.frameRate);
        Logger.e("MultiMirrorVideoDistributor", "-- > initMediaCodec  " + this.encoderReady);
    }

    public void restartEncoder() {
        Logger.e("MultiMirrorVideoDistributor", "-- > restartEncoder");
        this.initEncoder();
    }

    /**
     * Clears encoderReady before the 10 ms wait so queueFrame stops feeding the codec before it is
     * released. There are no sender threads to pause here.
     */
    public void releaseEncoder() {
        Logger.e("MultiMirrorVideoDistributor", "releaseEncoder");
        this.encoderReady = false;

        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

        if (this.encoder != null) {
            this.encoder.release();
        }

    }

    public boolean isEncoderReady() {
        return this.encoderReady;
    }

    /**
     * A match removes both the session and its mark, then sets i to -1, so the scan restarts at
     * index 0 after the increment. Marks with no matching session are discarded by clear. An empty
     * list afterwards, even one that was already empty, triggers shutdown.
     */
    protected void removeMarkedDevices() {
        int i;
        if (this.removedDevices.size() > 0) {
            for (i = 0; i < this.devices.size(); ++i) {
                for (int ii = 0; ii < this.removedDevices.size(); ++ii) {
                    if (this.devices.get(i).remoteIp.equals(this.removedDevices.get(ii))) {
                        this.removedDevices.remove(ii);
                        this.devices.remove(i);
                        i = -1;
                        break;
                    }
                }
            }
        }

        this.removedDevices.clear();
        i = this.devices.size();
        if (i == 0) {
            this.shutdown();
        }

    }

    /**
     * The interrupt wakes a sleeping run loop, which then exits and releases the codec. Sessions
     * stay in the list and are not closed.
     */
    public void shutdown() {
        this.stopRequested.set(true);
        this.interrupt();
        if (this.encoder != null) {
            this.encoder.stopEncoding();
        }

        this.listener = null;
        this.inputQueue.clear();
        this.spareQueue.clear();
    }

    @Override
    public void run() {
        // The thread has no Runnable target, so Thread.run does nothing.
        super.run();
        if (this.quit) {
            return;
        }
        Logger.e("MultiMirrorVideoDistributor", "start running video distributor");

        while (!this.stopRequested.get()) {
            try {
                if (!this.encoderReady) {
                    Logger.e("MultiMirrorVideoDistributor", "waite dves ---------------");
                    Thread.sleep(10L);
                    continue;
                }
                if (this.inputQueue.size() <= 0 && this.spareQueue.size() <= 0) {
                    // no new frame for a while: feed the last one again with a later timestamp
                    if (System.currentTimeMillis() - this.lastDispatchTime > (long) this.frameDelayMs && this.currentFrame != null) {
                        // With the last dispatch at t=1000 and frameDelayMs 200, a check at t=1201
                        // rewinds the last frame, moves its timestamp 200 later and offers it.
                        // Further offers fail while one repeat is already waiting.
                        this.currentFrame.data.rewind();
                        this.currentFrame.timestamp += (long) this.frameDelayMs;
                        this.spareQueue.offer(this.currentFrame);
                    }

                    // The short sleep keeps the idle wait from spinning.
                    Thread.sleep(2L);
                    continue;
                }

                // Fresh frames take priority, and any pending repeat is dropped.
                if (this.inputQueue.size() > 0) {
                    this.currentFrame = this.inputQueue.poll();
                    this.spareQueue.clear();
                } else {
                    this.currentFrame = this.spareQueue.poll();
                }

                // get moves the position to the limit, so a repeat must rewind first. Empty frames
                // are skipped.
                int remaining = this.currentFrame.data.remaining();
                byte[] bytes = new byte[remaining];
                this.currentFrame.data.get(bytes);
                if (remaining <= 0) {
                    continue;
                }

                try {
                    this.encoder.queueInput(bytes, remaining, this.currentFrame.timestamp);
                    // One output poll follows each input, and its index picks the buffer array
                    // that is sent.
                    int index = this.encoder.dequeueOutput(this.primaryBuffers, this.secondaryBuffers);
                    // -2: the data to send is in the secondary buffers
                    if (index == -2) {
                        try {
                            this.removeMarkedDevices();
                            // Here an IOException from losing the last session is only logged.
                            this.dispatch(this.secondaryBuffers);
                            this.lastDispatchTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            Logger.w("MultiMirrorVideoDistributor", e);
                        }
                        continue;
                    }

                    // Other negative indexes mean no output this round.
                    if (index < 0) {
                        continue;
                    }

                    this.removeMarkedDevices();
                    // On this path an IOException from dispatch skips releaseOutput and reaches
                    // the outer catch, which marks the encoder not ready.
                    this.dispatch(this.primaryBuffers);
                    this.encoder.releaseOutput(index);
                    this.lastDispatchTime = System.currentTimeMillis();
                } catch (Exception e) {
                    // Once encoderReady is false, the loop idles until initEncoder succeeds again.
                    Logger.w("MultiMirrorVideoDistributor", e);
                    this.encoderReady = false;
                }
            } catch (InterruptedException e) {
                // Raised from a sleep after shutdown interrupts the thread.
                Logger.w("MultiMirrorVideoDistributor", e);
                break;
            }
        }

        // The codec is released on every loop exit, but not on the early quit return.
        this.releaseEncoder();
    }
}
