package com.hpplay.sdk.source.protocol;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * Stand-in for the Lebo casting SDK's data connection to one receiver: a socket channel the mirror
 * stream is written to, with the local and remote addresses.
 */
public class Session {
    public String ip;
    public String remoteIp;
    private final Output output;

    public Session(SocketChannel channel, String ip, String remoteIp) {
        this.output = new Output(channel);
        this.ip = ip;
        this.remoteIp = remoteIp;
    }

    public Output getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        output.channel.close();
    }

    /** The stream side of the connection: writes go straight to the socket channel. */
    public static class Output {
        private final SocketChannel channel;

        Output(SocketChannel channel) {
            this.channel = channel;
        }

        public SocketChannel getChannel() {
            return channel;
        }

        public void flush() {
        }
    }
}
