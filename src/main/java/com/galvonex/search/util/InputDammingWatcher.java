/*
 * Debounces text input on the main looper. Every change is forwarded at once through
 * onInputChanged, while onInputSettled fires only after typing has paused for dammingDelay
 * milliseconds. afterTextChanged stamps lastInputTime and posts a delayed check that carries that
 * stamp. A check runs the callback only if no later change has replaced the stamp.
 */
package com.galvonex.search.util;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.galvonex.log.Logger;

/**
 * Desc: 输入防抖动预留接口
 */
public class InputDammingWatcher implements TextWatcher {

    private final String LOG_TAG = "InputDamming";

    /**
     * Zero means no input is pending. It is reset to zero once a check settles, which also makes
     * the next log line report a first input.
     */
    private volatile long lastInputTime = 0;

    /**
     * The default of 500 ms applies when the no-argument constructor is used.
     */
    private long dammingDelay = 500;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private InputDammingWatcher.InputListener listener;

    public InputDammingWatcher() {

    }

    public InputDammingWatcher(long dammingDelay, final InputDammingWatcher.InputListener listener) {
        this.dammingDelay = dammingDelay;
        this.listener = listener;
    }

    public void setListener(final InputDammingWatcher.InputListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
            listener.onInputChanged(s.toString());
        }
    }

    @Override
    public void afterTextChanged(final Editable s) {
        final String text = s.toString();
        Logger.w(LOG_TAG, lastInputTime == 0 ? "首次触发输入" : "TextChanged 间隔 = " + (System.currentTimeMillis() - lastInputTime));
        lastInputTime = System.currentTimeMillis();
        scheduleInputCheck(text, lastInputTime);
    }

    /**
     * 定时检测输入是否结束
     *
     * @param text        待提交文字
     * @param currentTime 当前时间 (为了保证输入完成后, 仅最后一次输入触发, 这里要对 "using current time" 与 "latest end input time" 做个校验)
     */
    private void scheduleInputCheck(final String text, final long currentTime) {
        // Example with a delay of 500: changes at t=0 and t=300 post checks for 500 and 800. The
        // first check sees lastInputTime 300 and returns, and the second settles with the latest
        // text.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                /** 说明: 之后又有新的输入 -> 此轮检测无效 */
                if (currentTime != lastInputTime) {
                    return;
                }

                // Clearing the stamp also stops a second check that carries the same millisecond
                // stamp from firing a second time.
                lastInputTime = 0;
                Logger.w(LOG_TAG, "终结输入触发");

                /** 回调 */
                if (listener != null) {
                    listener.onInputSettled(text);
                }
            }
        }, dammingDelay);
    }

    public interface InputListener {
        void onInputChanged(String content);
        void onInputSettled(String text);
    }
}
