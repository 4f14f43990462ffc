/*
 * Test screen that feeds synthetic push JSON payloads into PushRegistrar.handlePushMessage to
 * exercise notification vibration. The single-thread path posts one task per burst to a private
 * single-thread executor, so messages go out in order with an optional sleep between them and
 * later bursts queue behind earlier ones. The multi-thread path submits one task per message to
 * the shared IMExecutors general executor, whose ordering this class does not control. The delay
 * buttons schedule exact alarms that later rerun the custom send handlers, and onDestroy shuts the
 * private executor down.
 */
package com.galvonex.ui.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.ui.push.PushRegistrar;
import com.galvonex.imsdk.util.IMExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连续发送模拟推送消息，测试通知震动
 */
public class ContinuousVibrationTestActivity extends BaseFragmentActivity {

/**
 * Must hold an ExecutorService, since sendMessages and onDestroy cast it.
 */
private Executor sendExecutor;
private EditText timesEdit;
private EditText intervalEdit;
private EditText multiThreadTimesEdit;
private EditText delaySingleEdit;
private EditText delayMultiEdit;
private CheckBox singleThreadCheck;
private CheckBox multiThreadCheck;

/**
 * For index 2 the payload has msgId "3002", pushId "1002", groupId "2002" (or "2000" when
 * sameAudio is set) and the content numbered 3.
 */
private void sendMultiThread(int times, boolean sameAudio) {
    for (int i = 0; i < times; i++) {
        // Copied into a final local so each task keeps its own index.
        final int index = i;
        IMExecutors.getGeneralExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String msgId = "300" + index;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mode", 1);
                    jsonObject.put("badge", 1);
                    jsonObject.put("msgId", msgId);
                    jsonObject.put("pushId", "100" + index);
                    jsonObject.put("groupId", "200" + (sameAudio ? 0 : index));
                    jsonObject.put("content", "测试消息" + (index + 1));
                } catch (JSONException e) {
                    // The error is only logged, and the payload built so far is still sent.
                    e.printStackTrace();
                }

                String content = jsonObject.toString();
                Log.i("VibrationTest", "getMessage");
                PushRegistrar.handlePushMessage(ContinuousVibrationTestActivity.this, msgId, content);
            }
        });
    }
}

private void sendMessages(final int times, final int duration, final boolean sameAudio) {
    // Executing on a shut-down executor throws RejectedExecutionException, so calls after
    // onDestroy return quietly.
    if (((ExecutorService) sendExecutor).isShutdown()) {
        return;
    }
    sendExecutor.execute(new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < times; i++) {
                String msgId = "300" + i;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mode", 1);
                    jsonObject.put("badge", 1);
                    jsonObject.put("msgId", msgId);
                    jsonObject.put("pushId", "100" + i);
                    jsonObject.put("groupId", "200" + (sameAudio ? 0 : i));
                    jsonObject.put("content", "测试消息" + (i + 1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String content = jsonObject.toString();
                Log.i("VibrationTest", "getMessage");
                PushRegistrar.handlePushMessage(ContinuousVibrationTestActivity.this, msgId, content);
                // Sleeps duration milliseconds after every message, the last one included; 0 sends
                // back to back.
                if (duration > 0) {
                    try {
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        // An interrupt is logged and the loop carries on with the next message.
                        e.printStackTrace();
                    }
                }
            }
        }
    });
}

private void sendWithInterval(int duration) {
    // Each preset burst is five messages with distinct group ids.
    sendMessages(5, duration, false);
}

/**
 * The five buttons differ only in the pause: 0, 250, 500, 750 and 1000 ms.
 */
public void onClickBtn1(View view) {
    sendWithInterval(0);
}

public void onClickBtn2(View view) {
    sendWithInterval(250);
}

public void onClickBtn3(View view) {
    sendWithInterval(500);
}

public void onClickBtn4(View view) {
    sendWithInterval(750);
}

public void onClickBtn5(View view) {
    sendWithInterval(1000);
}

public void onClickCustomSend(View view) {
    // Group-id sharing here comes from the single-thread checkbox.
    boolean sameAudio = singleThreadCheck.isChecked();
    // -1 marks unparsed input: empty or non-numeric text, or a negative number, fails the check
    // and shows a toast, while 0 is accepted and sends nothing.
    int times = -1;
    try {
        times = Integer.parseInt(timesEdit.getText().toString());
    } catch (Exception e) {
        e.printStackTrace();
    }

    int duration = -1;
    try {
        duration = Integer.parseInt(intervalEdit.getText().toString());
    } catch (Exception e) {
        e.printStackTrace();
    }

    if (times > -1 && duration > -1) {
        sendMessages(times, duration, sameAudio);
    } else {
        Toast.makeText(this, "参数有误", Toast.LENGTH_SHORT).show();
    }
}

public void onClickCustomSendMultiThread(View view) {
    boolean sameAudio = multiThreadCheck.isChecked();
    int times = -1;
    try {
        times = Integer.parseInt(multiThreadTimesEdit.getText().toString());
    } catch (Exception e) {
        e.printStackTrace();
    }

    // Same -1 rule as onClickCustomSend; no interval applies because messages run in parallel.
    if (times > -1) {
        sendMultiThread(times, sameAudio);
    } else {
        Toast.makeText(this, "参数有误", Toast.LENGTH_SHORT).show();
    }
}

public void onClickDelayNotifyMulti(View view) {
    int times = -1;
    try {
        times = Integer.parseInt(delayMultiEdit.getText().toString());
    } catch (Exception e) {
        e.printStackTrace();
    }
    // The delay field is in seconds: 5 sets the alarm 5000 ms after the current elapsed time,
    // waking the device.
    if (times > -1) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + times * 1000, "",
                new AlarmManager.OnAlarmListener() {
                    @Override
                    public void onAlarm() {
                        // Reads the text fields when the alarm fires, so edits made after
                        // scheduling take effect; a null handler runs this on the main looper.
                        onClickCustomSendMultiThread(null);
                    }
                }, null);
    }
}

public void onClickDelayNotifySingle(View view) {
    int times = -1;
    try {
        times = Integer.parseInt(delaySingleEdit.getText().toString());
    } catch (Exception e) {
        e.printStackTrace();
    }
    if (times > -1) {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + times * 1000, "",
                new AlarmManager.OnAlarmListener() {
                    @Override
                    public void onAlarm() {
                        // Replays onClickCustomSend with the field values current at firing time.
                        onClickCustomSend(null);
                    }
                }, null);
    }
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_continuous_vibration_test);
    timesEdit = findViewById(R.id.et_times);
    intervalEdit = findViewById(R.id.et_ms);

    multiThreadTimesEdit = findViewById(R.id.et_times_multi_thread);

    delaySingleEdit = findViewById(R.id.et_delay_single);
    delayMultiEdit = findViewById(R.id.et_delay_multi);

    singleThreadCheck = findViewById(R.id.cb_single_thread);
    multiThreadCheck = findViewById(R.id.cb_multi_thread);
    //单线程池，保证按顺序执行
    sendExecutor = Executors.newSingleThreadExecutor();
}

@Override
protected void onDestroy() {
    super.onDestroy();
    ((ExecutorService) sendExecutor).shutdown();
}
}
