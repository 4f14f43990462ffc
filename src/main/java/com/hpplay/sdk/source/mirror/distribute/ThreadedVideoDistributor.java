/*
 * Runs as a thread that takes raw frames from a two-slot queue, encodes them with a MirrorEncoder
 * and hands the encoded buffers to one MultiMirrorDataSender thread per session. Producers call
 * queueFrame, and the encoding loop in run does all encoding, device removal and dispatch. When no
 * new frame arrives for frameDelayMs, the last frame is encoded again through a one-slot spare
 * queue, so receivers keep getting output. Devices leave in two ways. One is the ip marks set by
 * removeDevice, which are applied before each dispatch and shut the matching sender down. The
 * other is senders that report they stopped sending, which dispatch drops and reports to the
 * listener. When removeMarkedSenders finds no sender left, the distributor shuts itself down, and
 * the loop ends by releasing the encoder.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.sdk.source.log.Logger;
import com.hpplay.sdk.source.protocol.Session;

import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class ThreadedVideoDistributor extends Thread implements Pausable {
    private final String logTag = "MultiMirrorVideoDistributor";
    /**
     * With capacity 2, offer returns false and drops the frame when two frames are already
     * waiting, so queueFrame never blocks the producer.
     */
    private LinkedBlockingQueue<Frame> inputQueue = new LinkedBlockingQueue(2);
    /**
     * Holds at most one repeat of the last frame, and is cleared whenever a fresh frame is taken.
     */
    private LinkedBlockingQueue<Frame> spareQueue = new LinkedBlockingQueue(1);
    protected AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * When true at the moment run starts, the thread returns at once without encoding anything.
     */
    protected boolean quit;
    /**
     * Wall-clock time of the last dispatch attempt. The idle check in run compares against it to
     * decide when to repeat a frame.
     */
    private long lastDispatchTime = 0L;
    private Frame currentFrame;
    private BufferedOutputStream dumpStream;
    protected MirrorEncoder encoder;
    /**
     * Ips queued by removeDevice from any thread, consumed and cleared by removeMarkedSenders on
     * the encoding thread.
     */
    private Vector<String> removedDevices = new Vector();
    private boolean paused = false;
    /**
     * Result of the last initMediaCodec call. While it is false, queueFrame rejects frames and run
     * only sleeps in 10 ms steps.
     */
    protected boolean encoderReady;
    /**
     * Filled by dequeueOutput. initEncoder sets the array sizes of 3 and 2.
     */
    private ByteBuffer[] primaryBuffers;
    private ByteBuffer[] secondaryBuffers;
    private int width;
    private int height;
    private int bitRate;
    private int frameRate;
    /**
     * Set to 200 by the sizing constructor. It is both the idle time before a repeat and the
     * timestamp step added to each repeat.
     */
    private int frameDelayMs;
    private Vector<MultiMirrorDataSender> senders = new Vector();

    /**
     * Leaves encoder null and encoderReady false, so a started thread only sleeps until shutdown.
     */
    public ThreadedVideoDistributor() {
    }

    /**
     * Creates and initializes the codec right away, so encoderReady reflects codec setup before
     * the thread starts. The byteRate argument is stored in bitRate and passed to initMediaCodec
     * unchanged.
     */
    public ThreadedVideoDistributor(int width, int height, int byteRate, int frameRate) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bitRate = byteRate;
        this.frameDelayMs = 200;
        this.encoder = new MirrorEncoder();
        this.initEncoder();
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    /**
     * The listener receives the remoteIp of every sender that dispatch drops.
     */
    public void setListener(AudioDistributor AudioDistributor) {
        this.listener = AudioDistributor;
    }

    private AudioDistributor listener;

    /**
     * The frame object itself is queued. run later reads its data buffer and may rewind it and
     * encode it again as a repeat.
     */
    public synchronized void queueFrame(Frame frame) {
        try {
            if (this.senders.size() > 0 && this.isEncoderReady()) {
                this.inputQueue.offer(frame);
            }
        } catch (Exception e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

    }

    /**
     * Only records the ip. The sender is removed and shut down on the encoding thread just before
     * the next dispatch.
     */
    public void removeDevice(String id) {
        this.removedDevices.add(id);
    }

    public void setEncoderEnabled(boolean enable) {
        this.encoder.setEnabled(enable);
    }

    /**
     * Each session gets its own sender thread, started before it joins the list that dispatch
     * walks.
     */
    public void addDevices(Session... session) {
        for (int i = 0; i < session.length; ++i) {
            MultiMirrorDataSender sender = new MultiMirrorDataSender(session[i]);
            sender.start();
            this.senders.add(sender);
        }

    }

    /**
     * Synchronized against queueFrame. When paused or with no senders, the encoded output is
     * discarded, but run still records the dispatch time. Every sender still sending gets the same
     * packet array.
     */
    protected synchronized void dispatch(ByteBuffer... packets) {
        if (this.senders.size() != 0 && !this.paused) {
            int[] positions = new int[packets.length];

            int i;
            for (i = 0; i < packets.length; ++i) {
                positions[i] = packets[i].position();
            }

            Logger.e("MultiMirrorVideoDistributor", "dispatch --> " + this.senders.size());

            for (i = 0; i < this.senders.size(); ++i) {
                if (this.senders.get(i).isSending()) {
                    this.senders.get(i).sendBuffers(packets);
                } else {
                    if (this.listener != null) {
                        this.listener.markForRemoval(this.senders.get(i).remoteIp);
                    }
                    // The removed sender is not shut down here. The index is stepped back so the
                    // scan continues with the next sender.
                    this.senders.remove(i);

                    --i;
                }
            }

        }
    }

    @Override
    public void unpause() {
        this.paused = false;
    }

    /**
     * Clears encoderReady first so queueFrame stops accepting frames, then waits 10 ms and pauses
     * the senders before releasing the codec. run calls this on exit.
     */
    public void releaseEncoder() {
        Logger.e("MultiMirrorVideoDistributor", "releaseEncoder");
        this.encoderReady = false;

        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

        this.pauseSenders();
        if (this.encoder != null) {
            this.encoder.release();
        }

    }

    /**
     * Releases only the codec. encoderReady, the senders and the queues are left as they are.
     */
    public void release() {
        if (this.encoder != null) {
            this.encoder.release();
        }
    }

    /**
     * Builds the codec again with the stored size and rates. This also drops pending removal marks
     * and allocates new output arrays.
     */
    public void restartEncoder() {
        Logger.e("MultiMirrorVideoDistributor", "-- > restartEncoder");
        this.initEncoder();
    }

    /**
     * Setting the flag before interrupt makes a sleeping run loop leave through
     * InterruptedException, and an awake one leave at its next check. It may be called on the
     * encoding thread itself by removeMarkedSenders.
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

        try {
            for (int i = 0; i < this.senders.size(); ++i) {
                this.senders.get(i).shutdown();
            }

            this.senders.clear();
        } catch (Exception e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

    }

    public void pauseSenders() {
        try {
            for (int i = 0; i < this.senders.size(); ++i) {
                this.senders.get(i).pause();
            }
        } catch (Exception e) {
            Logger.w("MultiMirrorVideoDistributor", e);
        }

    }

    /**
     * Pending removal marks are cleared here, so ips marked before a restart are never applied.
     */
    public void initEncoder() {
        this.removedDevices.clear();
        this.primaryBuffers = new ByteBuffer[3];
        this.secondaryBuffers = new ByteBuffer[2];
        this.encoderReady = this.encoder.initMediaCodec(this.width, this.height, this.bitRate, this.frameRate);
        Logger.e("MultiMirrorVideoDistributor", "-- > initMediaCodec  " + this.encoderReady);
    }

    public boolean isEncoderReady() {
        return this.encoderReady;
    }

    /**
     * Any match removes both the mark and the sender, shuts the sender down and sets i to -1, so
     * the scan restarts at index 0. With senders A, B, C and the mark C: i=0 and i=1 find nothing,
     * i=2 matches, C is removed, and the restarted scan finds no marks left. Marks with no
     * matching sender are discarded. An empty list afterwards, even one that was already empty,
     * triggers shutdown.
     */
    protected void removeMarkedSenders() {
        int i;
        if (this.removedDevices.size() > 0) {
            for (i = 0; i < this.senders.size(); ++i) {
                for (int ii = 0; ii < this.removedDevices.size(); ++ii) {
                    if (this.senders.get(i).remoteIp.equals(this.removedDevices.get(ii))) {
                        this.removedDevices.remove(ii);
                        this.senders.remove(i).shutdown();
                        i = -1;
                        break;
                    }
                }
            }
        }

        this.removedDevices.clear();
        i = this.senders.size();
        if (i == 0) {
            this.shutdown();
        }

    }

    @Override
    public void run() {
        // The thread was created without a Runnable, so Thread.run does nothing here.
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
                    if (System.currentTimeMillis() - this.lastDispatchTime > (long) this.frameDelayMs) {
                        // With frameDelayMs 200 and the last dispatch at t=1000, a check at t=1201
                        // rewinds the last frame, moves its timestamp 200 later and offers it. A
                        // second offer before it is taken fails because the spare queue holds only
                        // one frame.
                        if (this.currentFrame != null) {
                            this.currentFrame.data.rewind();
                            this.currentFrame.timestamp += (long) this.frameDelayMs;
                            this.spareQueue.offer(this.currentFrame);
                        }
                    }

                    // The short sleep keeps the idle loop from spinning while it waits for a
                    // frame.
                    Thread.sleep(2L);
                    continue;
                }

                // Fresh frames take priority, and the pending repeat is dropped so an older
                // picture is not encoded after a newer one.
                if (this.inputQueue.size() > 0) {
                    this.currentFrame = this.inputQueue.poll();
                    this.spareQueue.clear();
                } else {
                    this.currentFrame = this.spareQueue.poll();
                }

                // get advances the buffer position to its limit, which is why a repeat must rewind
                // first. Rewind goes to 0, not to the original position. A frame with no remaining
                // bytes is skipped.
                int remaining = this.currentFrame.data.remaining();
                byte[] bytes = new byte[remaining];
                this.currentFrame.data.get(bytes);
                if (remaining <= 0) {
                    continue;
                }

                try {
                    this.encoder.queueInput(bytes, remaining, this.currentFrame.timestamp);
                    // Each input is followed by a single output poll, whose index picks which
                    // buffer array holds the result.
                    int index = this.encoder.dequeueOutput(this.primaryBuffers, this.secondaryBuffers);
                    // -2: the data to send is in the secondary buffers
                    if (index == -2) {
                        try {
                            this.removeMarkedSenders();
                            this.dispatch(this.secondaryBuffers);
                            this.lastDispatchTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            Logger.w("MultiMirrorVideoDistributor", e);
                        }
                        continue;
                    }

                    // Any other negative index means no output this round.
                    if (index < 0) {
                        continue;
                    }

                    // Marks are applied before sending, and the codec output index is released
                    // only after dispatch returns.
                    this.removeMarkedSenders();
                    this.dispatch(this.primaryBuffers);
                    this.encoder.releaseOutput(index);
                    this.lastDispatchTime = System.currentTimeMillis();
                } catch (Exception e) {
                    // Any encoder or dispatch failure leaves the encoder not ready. The loop then
                    // idles and frames are rejected until initEncoder succeeds again.
                    Logger.w("MultiMirrorVideoDistributor", e);
                    this.encoderReady = false;
                }
            } catch (InterruptedException e) {
                // The interrupt from shutdown ends the loop here.
                Logger.w("MultiMirrorVideoDistributor", e);
                break;
            }
        }

        // The codec is released on every exit path of the loop, except the early quit return.
        this.releaseEncoder();
    }
}
