/*
 * Writes encoded buffers to one receiver's Session on its own thread. sendBuffers copies each
 * buffer into a bounded queue of up to 1000 entries, and run takes them in order and writes them
 * through the session's output stream. Data offered before run starts or after shutdown is
 * dropped. A write failure, or 30 s without a successful write, shuts the sender down and closes
 * the session.
 */
package com.hpplay.sdk.source.mirror.distribute;

import com.hpplay.sdk.source.log.Logger;
import com.hpplay.sdk.source.protocol.Session;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class MultiMirrorDataSender extends Thread {
    private static final String logTag = "MultiMirrorDataSender";
    public String remoteIp;
    private Session connection;
    private long lastWriteMillis;
    /**
     * When 1000 buffers already wait, offer drops new ones instead of blocking the caller.
     */
    private BlockingQueue<ByteBuffer> queue = new LinkedBlockingDeque(1000);
    private volatile boolean sending;

    public MultiMirrorDataSender(Session session) {
        this.connection = session;
        this.remoteIp = session.ip;
        this.lastWriteMillis = System.currentTimeMillis();
    }

    public void clearQueue() {
        this.queue.clear();
    }

    /**
     * Drops the packets still queued, so a restarted encoder's stream does not follow stale data;
     * the sender keeps running.
     */
    public void pause() {
        this.clearQueue();
    }

    /**
     * Each non-null buffer's remaining bytes are copied, so the caller may reuse its buffers once
     * this returns; null entries are skipped. Reading with get moves each position, which the
     * saved positions undo below.
     */
    public void sendBuffers(ByteBuffer... byteBuffers) {
        if (!this.sending) {
            return;
        }
        int[] position = new int[byteBuffers.length];
        for (int i = 0; i < byteBuffers.length; ++i) {
            if (byteBuffers[i] != null) {
                position[i] = byteBuffers[i].position();
            }
        }
        int i = 0;
        while (i < byteBuffers.length) {
            if (byteBuffers[i] != null) {
                byte[] datas = new byte[byteBuffers[i].remaining()];
                byteBuffers[i].get(datas);
                ((Buffer) byteBuffers[i]).rewind();
                this.queue.offer(ByteBuffer.wrap(datas));
            }
            ++i;
        }
        // restore the callers' buffer positions
        i = 0;
        while (i < byteBuffers.length) {
            if (byteBuffers[i] != null) {
                ((Buffer) byteBuffers[i]).position(position[i]);
            }
            ++i;
        }
        // The timeout is checked only when new data arrives, so a stalled write is noticed on the
        // next call.
        if (System.currentTimeMillis() - this.lastWriteMillis > 30000L) {
            Logger.info(logTag, " send data time out ");
            this.shutdown();
        }
    }

    public boolean isSending() {
        return this.sending;
    }

    /**
     * Setting sending false before interrupting makes the run loop exit on the
     * InterruptedException from take instead of continuing.
     */
    public void shutdown() {
        try {
            this.queue.clear();
            this.sending = false;
            this.connection.close();
            this.interrupt();
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    @Override
    public void run() {
        super.run();
        this.sending = true;
        while (this.sending) {
            try {
                ByteBuffer datas = this.queue.take();
                this.connection.getOutputStream().getChannel().write(datas);
                this.connection.getOutputStream().flush();
                this.lastWriteMillis = System.currentTimeMillis();
                continue;
            } catch (Exception e) {
                Logger.error(logTag, e);
                // An error caused by shutdown arrives here with sending already false, so shutdown
                // is not repeated; either way the loop ends.
                if (this.sending) {
                    this.shutdown();
                }
            }
            break;
        }
    }
}
