package cn.norvavio.moffice.shareplay;

/**
 * Share-play client side: what it tells about the state of a joined share play.
 */
public interface ShareplayClient {
    interface ShareplayStateListener {
        void onStateChanged(int state);
    }
}
