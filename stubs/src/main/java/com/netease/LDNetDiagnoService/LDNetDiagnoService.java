package com.netease.LDNetDiagnoService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

/**
 * Stand-in for NetEase's LDNetDiagnoService (GitHub-only, not served). It does the plain part of
 * the diagnosis on a background thread with the platform's own means: it logs the app's details
 * and resolves the domain (DNS), reporting each step and then, on the main thread, the whole log.
 * The native ping and traceroute (JNI) are not available and are not run.
 */
public class LDNetDiagnoService {
    private final String appCode;
    private final String appVersion;
    private final String domain;
    private final LDNetDiagnoListener listener;
    private final StringBuilder log = new StringBuilder();

    public LDNetDiagnoService(Context context, String appCode, String appVersion, String uid, String deviceId,
                              String domain, String carrierName, String isoCountryCode, String mobileCountryCode,
                              String mobileNetCode, LDNetDiagnoListener listener) {
        this.appCode = appCode;
        this.appVersion = appVersion;
        this.domain = domain;
        this.listener = listener;
    }

    /** The JNI trace is not available here; the setting is accepted and has no effect. */
    public void setIfUseJNICTrace(boolean use) {
    }

    public void execute(String... params) {
        new Thread(this::diagnose, "LDNetDiagnoService").start();
    }

    private void diagnose() {
        step("开始诊断...\n");
        step("应用code:\t" + appCode + "\n应用版本:\t" + appVersion + "\n");
        step("诊断域名 " + domain + "...\n");
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(domain)) {
                ips.append(ips.length() > 0 ? "," : "").append(address.getHostAddress());
            }
            step("DNS解析结果:\t" + ips + "\n");
        } catch (Exception e) {
            step("DNS解析失败:\t" + e + "\n");
        }
        step("诊断结束\n");
        if (listener != null) {
            // the library's task ends on the main thread, as an async task's does
            new Handler(Looper.getMainLooper()).post(() -> listener.OnNetDiagnoFinished(log.toString()));
        }
    }

    private void step(String text) {
        log.append(text);
        if (listener != null) {
            listener.OnNetDiagnoUpdated(text);
        }
    }
}
