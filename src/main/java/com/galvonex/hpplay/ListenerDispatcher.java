/*
 * Relays hpplay events to the app's listeners on the main thread. HpplayManager calls the notify
 * methods from SDK callbacks. Each notify method wraps the listener call in a small callback
 * object and posts a loop over a copy of the current list to the main-looper handler. Browse
 * results take a separate path: they are filtered by network and device type on the calling
 * thread, then posted to the single BrowseCallback.
 */
package com.galvonex.hpplay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.galvonex.hpplay.listener.BrowseCallback;
import com.galvonex.hpplay.listener.OnConnectListener;
import com.galvonex.hpplay.listener.OnMirrorListener;
import com.galvonex.hpplay.network.NetworkFilterConfig;
import com.galvonex.hpplay.network.NetworkUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ListenerDispatcher {
    /**
     * Bound to the main looper, so every listener callback and browse delivery runs on the UI
     * thread; HpplayManager also posts startMirror through it.
     */
    private Handler mainHandler;
    /**
     * The add methods keep this list free of duplicates.
     */
    private LinkedList<OnConnectListener> connectListeners;
    private LinkedList<OnMirrorListener> mirrorListeners;
    private BrowseCallback serviceListener;
    private boolean autoConnect;

    ListenerDispatcher() {
        mainHandler = new Handler(Looper.getMainLooper());
        mirrorListeners = new LinkedList<>();
        connectListeners = new LinkedList<>();
    }

    /**
     * Emptiness is checked when notifying, so nothing is posted when there are no listeners. The
     * list is copied only when the runnable runs, so listeners added in between still receive the
     * event. Iterating the copy lets a listener remove itself during dispatch without a
     * ConcurrentModificationException.
     */
    private void notifyConnectListeners(final ConnectCallback callback) {
        if (connectListeners.isEmpty()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkedList<OnConnectListener> copy =
                        new LinkedList<>(connectListeners);
                for (OnConnectListener tmp : copy) {
                    callback.dispatch(tmp);
                }
            }
        });
    }

    /**
     * Same posting and copying as notifyConnectListeners, for mirror listeners.
     */
    private void notifyMirrorListeners(final MirrorCallback callback) {
        if (mirrorListeners.isEmpty()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LinkedList<OnMirrorListener> copy =
                        new LinkedList<>(mirrorListeners);
                for (OnMirrorListener tmp : copy) {
                    callback.dispatch(tmp);
                }
            }
        });
    }

    /**
     * Runs on the main thread after the post, so it checks serviceListener again in case
     * stopBrowse cleared it meanwhile. Code 1 delivers a fresh list, with null becoming empty; -1
     * calls onFailure; any other code is dropped.
     */
    private void deliverBrowseResult(int what, List<LelinkServiceInfo> results) {
        if (serviceListener != null) {
            if (what == 1) {
                List<LelinkServiceInfo> copy = new ArrayList<>();
                if (results != null)
                    copy.addAll(results);
                serviceListener.onSuccess(copy);
            } else if (what == -1) {
                serviceListener.onFailure();
            }
        }
    }

    /**
     * contains uses equals, so adding the same listener twice keeps one entry.
     */
    public void addConnectListener(OnConnectListener listener) {
        if (!connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void addMirrorListener(OnMirrorListener listener) {
        if (!mirrorListeners.contains(listener)) {
            mirrorListeners.add(listener);
        }
    }

    Handler getHandler() {
        return mainHandler;
    }

    void notifyPinCodeReady() {
        notifyConnectListeners(new ConnectCallback() {
            @Override
            public void dispatch(OnConnectListener listener) {
                listener.onConnectStart();
            }
        });
    }

    void notifyMirrorStopped(final LelinkServiceInfo info, final OnMirrorListener.StopInfo stopInfo) {
        notifyMirrorListeners(new MirrorCallback() {
            @Override
            public void dispatch(OnMirrorListener listener) {
                listener.onMirrorStop(info, stopInfo);
            }
        });
    }

    void notifyConnectError(final OnConnectListener.Error error, final String message) {
        notifyConnectListeners(new ConnectCallback() {
            @Override
            public void dispatch(OnConnectListener listener) {
                listener.onConnectError(error, message);
            }
        });
    }

    /**
     * Removing an unregistered listener does nothing.
     */
    public void removeConnectListener(OnConnectListener listener) {
        connectListeners.remove(listener);
    }

    void notifyMirrorError(final OnMirrorListener.ErrorInfo errorInfo) {
        notifyMirrorListeners(new MirrorCallback() {
            @Override
            public void dispatch(OnMirrorListener listener) {
                listener.onMirrorError(errorInfo);
            }
        });
    }

    public void removeMirrorListener(OnMirrorListener listener) {
        mirrorListeners.remove(listener);
    }

    void setServiceListener(BrowseCallback listener) {
        serviceListener = listener;
    }

    void notifyConnected(final LelinkServiceInfo info) {
        notifyConnectListeners(new ConnectCallback() {
            @Override
            public void dispatch(OnConnectListener listener) {
                listener.onConnected(info);
            }
        });
    }

    void notifyDisconnected(final LelinkServiceInfo info) {
        notifyConnectListeners(new ConnectCallback() {
            @Override
            public void dispatch(OnConnectListener listener) {
                listener.onDisconnected(info);
            }
        });
    }

    void setAutoConnect(boolean auto) {
        this.autoConnect = auto;
    }

    void notifyMirrorStarted(final LelinkServiceInfo info) {
        notifyMirrorListeners(new MirrorCallback() {
            @Override
            public void dispatch(OnMirrorListener listener) {
                listener.onMirrorStart(info);
            }
        });
    }

    /**
     * Returns without copying when no callback is set. On an available network, it keeps only
     * entries whose types contain "Lelink" and, when autoConnect is on, whose IP is on the current
     * network; on an unavailable network it empties the list. Example: with autoConnect off, a
     * Lelink device on another network is kept. The result is posted even when it is empty.
     */
    void onBrowseResult(final int what, List<LelinkServiceInfo> results) {
        if (serviceListener == null) return;
        final List<LelinkServiceInfo> copy = new ArrayList<>(results);
        if (!copy.isEmpty()) {
            NetworkFilterConfig config = new NetworkFilterConfig.Builder(NetworkUtils.getCurrentNetwork()).build();
            if (config.isAvailable()) {
                Iterator<LelinkServiceInfo> iterator = copy.iterator();
                while(iterator.hasNext()) {
                    LelinkServiceInfo tmp = iterator.next();
                    if ((autoConnect && !NetworkUtils.isSameNetwork(config, tmp.getIp())) ||
                            TextUtils.isEmpty(tmp.getTypes()) ||
                            !tmp.getTypes().contains("Lelink"))
                        iterator.remove();
                }
            } else {
                copy.clear();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliverBrowseResult(what, copy);
            }
        });
    }

    /**
     * Lets each notify method supply only the listener call while sharing the posting and copying
     * logic.
     */
    private interface ConnectCallback {
        void dispatch(OnConnectListener listener);
    }

    private interface MirrorCallback {
        void dispatch(OnMirrorListener listener);
    }
}
