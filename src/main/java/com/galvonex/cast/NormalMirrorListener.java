/*
 * Keeps the cast notification and the disconnect receiver in step with mirroring. When mirroring
 * starts it shows the notification and registers CastScreenReceiver. When mirroring stops or fails
 * it cancels the notification and unregisters the receiver. The receiverRegistered flag keeps
 * registration and unregistration paired, so repeated callbacks do nothing extra.
 */
package com.galvonex.cast;

import android.content.Context;
import android.content.IntentFilter;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.cast.connected.CastScreenReceiver;
import com.galvonex.hpplay.listener.MirrorCallbackAdapter;
import com.galvonex.hpplay.listener.OnMirrorListener;

public final class NormalMirrorListener extends MirrorCallbackAdapter {

    private Context context;
    private CastScreenReceiver receiver;
    private IntentFilter filter;
    private boolean receiverRegistered = false;

    public NormalMirrorListener(final Context context) {
        this.context = context;
        receiver = new CastScreenReceiver();
        filter = CastScreenReceiver.getFilter();
    }

    /**
     * The notification is always cancelled, but the toast and unregister happen only after a
     * registration. An error before any start therefore stays silent.
     */
    private void clear() {
        CastManager.getInstance().cancelNotification();
        if (receiverRegistered) {
            ToastUtils2.showToast(context, R.string.cast_disconnect_resume_notify);
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onMirrorStop(LelinkServiceInfo info, OnMirrorListener.StopInfo reason) {  // 连接结束
        super.onMirrorStop(info, reason);
        clear();
    }

    @Override
    public void onMirrorError(OnMirrorListener.ErrorInfo error) {  // 连接出错
        super.onMirrorError(error);
        clear();
    }

    @Override
    public void onMirrorStart(LelinkServiceInfo info) {  // 连接成功
        super.onMirrorStart(info);
        CastManager.getInstance().showNotification();
        // The guard stops a second start callback from registering the same receiver twice.
        if (!receiverRegistered) {
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }
}
