/*
 * Builds a developer screen that lists debug entries in a RecyclerView. Each entry is a Class
 * object whose simple name becomes the row title. Tapping a row runs the click listener registered
 * for that class in DebugItemAdapter; if none was registered, the class is started as an activity.
 * onCreate registers the entries, shows device build fields in the top TextView and prebuilds a
 * 20000-element JSON array string in jsonText, which onClickTopButton later parses. fillTestTable
 * and onClickTopButton2 work on SQLite files in the public Downloads directory, and the test.db
 * handle kept in testDb is closed from onDestroy on the same DB executor that fills it.
 */
package com.galvonex.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.notification.NotifyChannelType;
import com.melvenix.android.ui.push.PushRegistrar;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.tencent.mmkv.MMKV;
import com.tencent.wcdb.Cursor;
import com.galvonex.guide.GuideActivity;
import com.galvonex.im.group.CreateGroupSettingActivity;
import com.galvonex.im.group.GroupInviteDetailActivity;
import com.galvonex.im.recentemoji.RecentEmojiManager;
import com.galvonex.imsdk.entity.YunMessage;
import com.galvonex.imsdk.mars.message.SendMessageDefaultTask;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.ui.activity.app.SignaturePadActivity;
import com.galvonex.utils.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugActivity_yimin extends SwipeBackActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_yimin);

        // All three status bar settings are made on the helper before apply(this) is called with
        // this activity.
        StatusBarHelper analyticsTracker = new StatusBarHelper();
        analyticsTracker.setStatusBarMode(1);
        analyticsTracker.setStatusBarColor(Color.TRANSPARENT);
        analyticsTracker.setDarkIcon(true);

        analyticsTracker.apply(this);

        // statusText must be looked up here, before the build-info text is set on it at the end of
        // onCreate.
        statusText = findViewById(R.id.tv);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size tells RecyclerView that changes to the adapter's contents don't change the
        // list's own size.
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and rows are appended below in call order, so the screen order
        // matches the order of the addItem/register calls.
        DebugItemAdapter adapter = new DebugItemAdapter();
        recyclerView.setAdapter(adapter);

        // addItem registers a null listener, so tapping these rows starts the class directly as an
        // activity through an explicit Intent.
        adapter.addItem(DesktopLoginStatusActivity.class);
        adapter.addItem(SelectLocationActivityV2.class);
        adapter.addItem(GroupInviteDetailActivity.class);
        // Here the class is only the row key and title; the listener builds the intent itself
        // through createIntent instead of a plain explicit Intent.
        adapter.register(CreateGroupSettingActivity.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String exclude1 = "59e9cabce4b05342b8ddc8d6_ext";
                String exclude2 = "5b582fe1e4b0326c567c12e9";
                String exclude4 = "5aae410fe4b0260f71463c75_ext";

                // Four id strings are collected and handed to createIntent as its list argument,
                // with null as the third argument.
                ArrayList<String> excludeList = new ArrayList<>();
                excludeList.add(exclude1);
                excludeList.add(exclude2);
                excludeList.add(exclude4);
                excludeList.add("57541b7fe4b09d533c3c30e1_ext");

                Intent intent = CreateGroupSettingActivity.createIntent(v.getContext(), excludeList, null);
                startActivity(intent);
            }
        });

        adapter.register(GuideActivity.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.start(v.getContext(), false, true);
            }
        });
        adapter.addItem(SignaturePadActivity.class);

        adapter.register(AppNotificationSettings.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_APP_NOTIFICATION_SETTINGS exists only from API 26, so on older devices
                // this tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                }
            }
        });

        adapter.register(ChannelNotificationSettings.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Opens the system settings page for the single channel whose id is
                    // NotifyChannelType.COMMON's value, within this package.
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, NotifyChannelType.COMMON.getValue());
                    startActivity(intent);
                }
            }
        });

        adapter.register(BatteryOptimization.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isIgnoringBatteryOptimizations, used by onClickRequestBattOpti, was added in API
                // 23, so below that the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    onClickRequestBattOpti(v);
                }
            }
        });

        adapter.register(VivoPushChannel.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports PushRegistrar.isChannelBlocked in a toast; the activity field is used as
                // the context because inside the listener, this is the listener.
                boolean isDisabled = PushRegistrar.isChannelBlocked(v.getContext());
                Toast.makeText(activity, "channel disabled = " + isDisabled, Toast.LENGTH_SHORT).show();
            }
        });

        adapter.register(WifiDetails.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each WifiInfo field is logged under "devlog" and also appended, one per line, to
                // the dialog text; getIpAddress yields the raw int, so the IP is not shown in
                // dotted form.
                WifiManager wifiManager = getSystemService(WifiManager.class);
                WifiInfo wi = wifiManager.getConnectionInfo();
                String logText = "";
                if (wi == null) {
                    Log.i("devlog", "wi is null");
                    logText += "wi is null";
                } else {
                    Log.i("devlog", "bssid=" + wi.getBSSID());
                    Log.i("devlog", "mac=" + wi.getMacAddress());
                    Log.i("devlog", "ssid=" + wi.getSSID());
                    Log.i("devlog", "ip=" + wi.getIpAddress());
                    Log.i("devlog", "networkId=" + wi.getNetworkId());
                    Log.i("devlog", "rssi=" + wi.getRssi());
                    Log.i("devlog", "linkspeed=" + wi.getLinkSpeed());
                    Log.i("devlog", "frequency=" + wi.getFrequency());

                    logText += "bssid=" + wi.getBSSID() + "\n";
                    logText += "mac=" + wi.getMacAddress() + "\n";
                    logText += "ssid=" + wi.getSSID() + "\n";
                    logText += "ip=" + wi.getIpAddress() + "\n";
                    logText += "networkId=" + wi.getNetworkId() + "\n";
                    logText += "rssi=" + wi.getRssi() + "\n";
                    logText += "linkspeed=" + wi.getLinkSpeed() + "\n";
                    logText += "frequency=" + wi.getFrequency() + "\n";
                }
                // The dialog is shown in both branches, so with no connection info it reads "wi is
                // null".
                AlertDialog.Builder dialog = new AlertDialog.Builder(DebugActivity_yimin.this);
                dialog.setMessage(logText);
                dialog.create().show();
            }
        });

        adapter.register(GroupMessageFlood.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Queues 62 runnables on the send executor. Each sends one message numbered j + 1
                // (1 to 62) and then sleeps 1000 ms on that executor's thread.
                int counter = 62;
                for (int i = 0; i < counter; i++) {
                    // j copies i because an anonymous Runnable can capture only effectively final
                    // locals, and i changes each pass.
                    int j = i;
                    IMExecutors.getSendExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            YunMessage msg = new YunMessage();
                            msg.content = "@测试用户甲 msg#" + (j + 1);
                            msg.msgType = 2;//at
                            // The param JSON names a single recipient id in notifyTo, and each
                            // message is built fresh inside the runnable.
                            msg.param = "{\"notifyType\":1,\"notifyTo\":[\"5aae142fe4b0093640689914_ext\"]}";
                            // The task targets a fixed id string and is handed to MarsServiceProxy
                            // for sending; the null arguments are passed through as given.
                            SendMessageDefaultTask task = new SendMessageDefaultTask("5cd19145e4b0e368864620fb_ext", null, msg, null);
                            MarsServiceProxy.getInstance().send(task);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

        adapter.register(DevGroupFlood.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same 62-message loop as GroupMessageFlood, but with different content text,
                // recipient id and target id.
                int counter = 62;
                for (int i = 0; i < counter; i++) {
                    int j = i;
                    IMExecutors.getSendExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            YunMessage msg = new YunMessage();
                            msg.content = "@孙悟空 msg#" + (j + 1);
                            msg.msgType = 2;//at
                            msg.param = "{\"notifyType\":1,\"notifyTo\":[\"5ac4430be4b06957afcb4f0a\"]}";
                            SendMessageDefaultTask task = new SendMessageDefaultTask("5f59cadbe4b04f33b200a7b8", null, msg, null);
                            MarsServiceProxy.getInstance().send(task);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            }
        });

        adapter.register(RecentEmojiClear.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both steps run off the UI thread on the background executor: recent emojis are
                // cleared and MsgChgTimestamps' last timestamp is reset to 0.
                IMExecutors.getBackgroundExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        RecentEmojiManager.getInstance().clearRecent();
                        MsgChgTimestamps.setLastTimestamp(0);
                    }
                });
            }
        });

        adapter.register(GroupCacheClear.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DELETE runs on the calling UI thread, and the group last-fetch time in Cache
                // is cleared right after it.
                StoreManager.getWritableDb().execSQL("delete from GroupCacheItem");
                Cache.clearGroupLastFetchTime();
            }
        });

        adapter.register(MmkvTest.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testMmkvValues();
            }
        });

        adapter.register(LargeDbTest.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fillTestTable is reached only on API 27 and above; on older devices the tap does
                // nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    fillTestTable();
                }
            }
        });

        adapter.register(SubjectRepliesActivity.class, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SubjectRepliesActivity.class);
                startActivity(intent);
                // Called right after startActivity with zero animations, so the switch to
                // SubjectRepliesActivity is not animated.
                overridePendingTransition(0, 0);
            }
        });

        // The adapter was attached before any rows were added, and register does not notify, so
        // this refresh is what makes the rows appear.
        adapter.notifyDataSetChanged();

        String manufacturer = android.os.Build.MANUFACTURER;
        String board = android.os.Build.BOARD;
        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String hardware = android.os.Build.HARDWARE;
        String model = android.os.Build.MODEL;
        String product = android.os.Build.PRODUCT;

        // Locale.US keeps the format independent of the device locale; the seven Build fields are
        // shown as key=value pairs.
        String info = String.format(Locale.US, "manu=%s, board=%s, brand=%s, device=%s, hardware=%s, model=%s, product=%s",
                manufacturer, board, brand,
                device, hardware, model, product);

        statusText.setText(info);


        Log.i("devlog", "construct json string start");
        // Builds 20000 objects on the main thread during onCreate. For example, i = 0 gives
        // personId "personId_0", expr "[haha]" and msgId "msgId_0". The whole serialized string is
        // logged afterwards.
        final int count = 20000;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < count; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("personId", "personId_" + i);
                obj.put("expr", "[haha]");
                obj.put("msgId", "msgId_" + i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }
        // jsonText keeps the serialized array for onClickTopButton to parse later.
        jsonText = jsonArray.toString();
        Log.i("devlog", "construct json string end, str=" + jsonText);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (testDb != null) {
            // testDb is non-null only if fillTestTable ran; copying it to a final local lets the
            // runnable capture the handle.
            final SQLiteDatabase db = testDb;
            // Closed on the DB executor so that a queued fill finishes before the handle closes.
            IMExecutors.getDbExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    db.close();
                }
            });
        }
    }

    /**
     * Marker classes with no body serve only as row keys. Their simple names become titles, and
     * because they don't implement DebugItem, their subtitle stays empty.
     */
    static class BatteryOptimization {

    }

    static class AppNotificationSettings {

    }

    static class ChannelNotificationSettings {

    }

    /**
     * bindItem creates an instance of each row class by reflection and, if it implements
     * DebugItem, shows getDesc as the subtitle. Implementers therefore need a no-argument
     * constructor that newInstance can call.
     */
    interface DebugItem {
        String getDesc();
    }

    static class RecentEmojiClear implements DebugItem {
        @Override
        public String getDesc() {
            // The returned text becomes the subtitle of the row that clears recent emojis.
            return "清空recent emojis";
        }
    }

    static class GroupCacheClear {

    }

    static class MmkvTest {

    }

    static class LargeDbTest {

    }

    static class GroupMessageFlood implements DebugItem {
        @Override
        public String getDesc() {
            // Subtitle for the row that sends 62 messages to the first fixed target id.
            return "向指定群组连续发消息";
        }
    }

    static class DevGroupFlood implements DebugItem {
        @Override
        public String getDesc() {
            // Subtitle for the row that sends 62 messages to the second fixed target id.
            return "【dev环境】向指定群组连续发消息";
        }
    }

    static class VivoPushChannel implements DebugItem {
        @Override
        public String getDesc() {
            // The note shown here is paired with the row's listener, which reports
            // PushRegistrar.isChannelBlocked in a toast.
            return "VIVO OS 9.1特殊行为：通过vivo push sdk获取到regId后，应用通知总开关会自动打开，但应用声明的channel为关闭";
        }
    }

    static class WifiDetails {

    }

    /**
     * Declared as a raw RecyclerView.Adapter, so onBindViewHolder casts the holder; the cast holds
     * because createItemHolder only ever makes ItemViewHolder.
     */
    static class DebugItemAdapter extends RecyclerView.Adapter {

        /**
         * Row order is list order. If a class is registered twice, it appears in two rows, and
         * both rows use the later listener, because the map keeps one value per key.
         */
        List<Class<?>> data = new ArrayList<>();

        /**
         * Maps each row class to its listener; a null value means tapping the row starts the class
         * as an activity.
         */
        Map<Class<?>, View.OnClickListener> listenerMap = new HashMap<>();

        public DebugItemAdapter() {

        }

        /**
         * A null listener is stored for the class, which selects the start-as-activity path on
         * tap.
         */
        public void addItem(Class<?> clazz) {
            register(clazz, null);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when data is null; otherwise it returns the number of registered entries,
            // duplicates included.
            return data == null ? 0 : data.size();
        }

        /**
         * Appends and maps the class but does not notify the adapter, so the caller must call
         * notifyDataSetChanged afterwards, as onCreate does.
         */
        public void register(Class<?> clazz, View.OnClickListener clickListener) {
            data.add(clazz);
            listenerMap.put(clazz, clickListener);
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Uses the platform two-line layout, whose text1 and text2 views the holder binds as
            // title and subtitle.
            View view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            return new ItemViewHolder(view);
        }

        public void bindItem(ItemViewHolder viewHolder, int position) {
            Class<?> clazz = data.get(position);

            viewHolder.titleView.setText(clazz.getSimpleName());
            // The subtitle is cleared first because holders are reused across rows, and a previous
            // row's description would otherwise stay visible.
            viewHolder.subtitleView.setText(null);

            Object ret = null;
            try {
                // A new instance is created on every bind. For a marker class such as WifiDetails,
                // the instance is not a DebugItem and the subtitle stays empty. If construction
                // fails, the stack trace is printed, ret stays null and the subtitle remains
                // cleared.
                ret = clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ret instanceof DebugItem) {
                DebugItem debugItem = (DebugItem) ret;
                String description = debugItem.getDesc();
                viewHolder.subtitleView.setText(description);
            }

        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;
            TextView subtitleView;

            /**
             * As an inner class, the holder reads the adapter's data and listenerMap directly when
             * clicked.
             */
            ItemViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(android.R.id.text1);
                subtitleView = itemView.findViewById(android.R.id.text2);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time because a holder is rebound to
                        // different rows as the list scrolls.
                        Class<?> clazz = data.get(getLayoutPosition());

                        // Items without a registered listener are opened as activities
                        View.OnClickListener listener = listenerMap.get(clazz);
                        if (listener != null) {
                            listener.onClick(v);
                        } else {
                            // The tapped view's context starts the activity with an explicit
                            // Intent naming the row class.
                            Context context = v.getContext();
                            Intent intent = new Intent(context, clazz);
                            context.startActivity(intent);
                        }
                    }
                });

            }
        }
    }

    /**
     * Gives the anonymous listeners a Context reference, since this inside them is the listener.
     */
    AppCompatActivity activity = this;

    /**
     * Writes test_long and test_boolean through the user prefs, then opens the MMKV instance with
     * the same id from getMmkvId. It logs reads of six keys as float, long and string, with
     * defaults 0.012345f, 0L and null. Only the two keys written here are set by this method; the
     * others depend on what the store already holds.
     */
    private static void testMmkvValues() {

        PrefsManager.getUserPrefs().putLong("test_long", 1610450790000L);
        PrefsManager.getUserPrefs().putBoolean("test_boolean", false);

        MMKV mmkv = MMKV.mmkvWithID(PrefsManager.getUserPrefs().getMmkvId());
        String tag = "devlog";
        Logger.db(tag, "" + mmkv.getFloat("test_int", 0.012345f));
        Logger.db(tag, "" + mmkv.getFloat("test_boolean", 0.012345f));
        Logger.db(tag, "" + mmkv.getFloat("test_float", 0.012345f));
        Logger.db(tag, "" + mmkv.getFloat("test_long", 0.012345f));
        Logger.db(tag, "" + mmkv.getFloat("test_string", 0.012345f));
        Logger.db(tag, "" + mmkv.getFloat("test_string_set", 0.012345f));
        Logger.db(tag, "" + mmkv.getLong("test_int", 0L));
        Logger.db(tag, "" + mmkv.getLong("test_boolean", 0L));
        Logger.db(tag, "" + mmkv.getLong("test_float", 0L));
        Logger.db(tag, "" + mmkv.getLong("test_long", 0L));
        Logger.db(tag, "" + mmkv.getLong("test_string", 0L));
        Logger.db(tag, "" + mmkv.getLong("test_string_set", 0L));
        Logger.db(tag, "" + mmkv.getString("test_int", null));
        Logger.db(tag, "" + mmkv.getString("test_boolean", null));
        Logger.db(tag, "" + mmkv.getString("test_float", null));
        Logger.db(tag, "" + mmkv.getString("test_long", null));
        Logger.db(tag, "" + mmkv.getString("test_string", null));
        Logger.db(tag, "" + mmkv.getString("test_string_set", null));
    }

    /**
     * If the app is already exempt, this opens the general battery-optimization list; otherwise it
     * requests the exemption for this package. The caller's API 23 guard is needed for
     * isIgnoringBatteryOptimizations.
     */
    public void onClickRequestBattOpti(View view) {
        Intent intent;
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(getPackageName())) {

            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package: URI names which app the exemption request is for.
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * Filled in onCreate and read back by onClickTopButton.
     */
    String jsonText;

    /**
     * Parses jsonText back into PersonMessage objects, with start and end log lines bracketing the
     * work. After onCreate it holds 20000 elements, so the end log should show ret.size=20000. A
     * parse failure leaves jsonArray null and logs a size of 0. Elements that are not objects are
     * skipped, and optString gives an empty string for a missing key.
     */
    public void onClickTopButton(View v) {
        Log.i("devlog", "解析 start");

        List<PersonMessage> ret = new ArrayList<>();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(jsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.optJSONObject(i);
                if (obj != null) {
                    PersonMessage item = new PersonMessage();
                    item.personId = obj.optString("personId");
                    item.expr = obj.optString("expr");
                    item.msgId = obj.optString("msgId");
                    ret.add(item);
                }
            }
        }

        Log.i("devlog", "解析 end" + ", ret.size=" + ret.size());
    }

    /**
     * Counts taps of onClickTopButton2 and shifts the queried block of values on each tap.
     */
    int num = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs that a result arrived; the result itself is not read.
        Log.d("devlog", "111");
    }

    /**
     * Opens test_100w_idx.db in Downloads through the WCDB library, builds an IN list of 100
     * quoted strings, and logs the query time and then the time to read every row. The handle is
     * opened and closed on each tap.
     */
    public void onClickTopButton2(View v) {
        num++;
        Log.i("devlog", "num=" + num);
        com.tencent.wcdb.database.SQLiteDatabase db = com.tencent.wcdb.database.SQLiteDatabase.openDatabase(
                new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "test_100w_idx.db").getAbsolutePath(),
                null,
                SQLiteDatabase.CREATE_IF_NECESSARY);

        StringBuilder inClause = new StringBuilder();
        // For example, the first tap has num = 1, so base = 1000 * 1001 = 1001000 and the list
        // runs from 'no:1001000' to 'no:1001099'. That range lies within the numstr values
        // fillTestTable writes (no:1000000 to no:1999999).
        int base = 1000 * (1000 + num);
        for (int i = 0; i < 100; i++) {
            inClause.append("'");
            inClause.append("no:");
            inClause.append(base + i);
            inClause.append("'");
            // The separator is skipped only after the 100th entry, where i == 99.
            if (i != 99) {
                inClause.append(", ");
            }
        }
        String sql = "select * from foo where numstr in (" + inClause.toString() + ")";

        long startTime = System.currentTimeMillis();
        try (Cursor c = db.rawQuery(sql, null)) {
            // This timing covers only the rawQuery call; the total logged below also includes
            // reading every row.
            Log.i("devlog", "query cost: " + (System.currentTimeMillis() - startTime));
            StringBuilder sb = new StringBuilder();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                // If the file has the schema fillTestTable creates, column indices 0 to 19 are
                // uuid0 to uuid19 under select *.
                for (int i = 0; i < 20; i++) {
                    String item = c.getString(i);
                    sb.append(item + "");
                }
                c.moveToNext();
            }
            Log.i("devlog", "total cost: " + (System.currentTimeMillis() - startTime) + ", result length: " + sb.length());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("devlog", "exception: " + e.getMessage());
        }
        // try-with-resources has already closed the cursor when the database handle is closed
        // here.
        db.close();
    }

    private void fillTestTable() {
        // The handle is opened once and reused by later taps; onDestroy closes it on the DB
        // executor.
        if (testDb == null) {
            testDb = SQLiteDatabase.openDatabase(
                    new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "test.db").getAbsolutePath(),
                    null,
                    SQLiteDatabase.CREATE_IF_NECESSARY);
        }

        // Runs on the DB executor. It drops and recreates foo with 20 TEXT uuid columns, TEXT
        // numstr and INTEGER num0 and num1, then inserts one million rows.
        IMExecutors.getDbExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("devlog", "start");
                testDb.execSQL("drop table if exists foo");
                testDb.execSQL(
                        "CREATE TABLE \"foo\" (\n" +
                                "\t\"uuid0\"\tTEXT,\n" +
                                "\t\"uuid1\"\tTEXT,\n" +
                                "\t\"uuid2\"\tTEXT,\n" +
                                "\t\"uuid3\"\tTEXT,\n" +
                                "\t\"uuid4\"\tTEXT,\n" +
                                "\t\"uuid5\"\tTEXT,\n" +
                                "\t\"uuid6\"\tTEXT,\n" +
                                "\t\"uuid7\"\tTEXT,\n" +
                                "\t\"uuid8\"\tTEXT,\n" +
                                "\t\"uuid9\"\tTEXT,\n" +
                                "\t\"uuid10\"\tTEXT,\n" +
                                "\t\"uuid11\"\tTEXT,\n" +
                                "\t\"uuid12\"\tTEXT,\n" +
                                "\t\"uuid13\"\tTEXT,\n" +
                                "\t\"uuid14\"\tTEXT,\n" +
                                "\t\"uuid15\"\tTEXT,\n" +
                                "\t\"uuid16\"\tTEXT,\n" +
                                "\t\"uuid17\"\tTEXT,\n" +
                                "\t\"uuid18\"\tTEXT,\n" +
                                "\t\"uuid19\"\tTEXT,\n" +
                                "\t\"numstr\"\tTEXT,\n" +
                                "\t\"num0\"\tINTEGER,\n" +
                                "\t\"num1\"\tINTEGER\n" +
                                ");");
                int total = 1000 * 1000;
                List<Integer> queue = new ArrayList<>();
                for (int i = 0; i < total; i++) {
                    // The queue holds total + i, so values 1000000 to 1999999, each exactly once.
                    queue.add(total + i);
                }
                // All inserts share one transaction. setTransactionSuccessful is reached only if
                // no exception occurs; otherwise endTransaction in finally rolls the rows back.
                testDb.beginTransaction();
                try {
                    // Insert the numbers in random order
                    while (queue.size() > 0) {
                        Random random = new Random();
                        int nextIndex = random.nextInt(queue.size());
                        // Removing a random index draws each value once, in random order.
                        int value = queue.remove(nextIndex);
                        ContentValues cv = new ContentValues();
                        cv.put("numstr", "no:" + value);
                        cv.put("num0", value);
                        // queue.size() is read after the removal, so num1 gives the insertion
                        // sequence. For example, the first row sees 999999 remaining, so num1 = 1,
                        // and the last row gets 1000000.
                        cv.put("num1", total - queue.size());
                        // Each row gets 20 freshly generated UUID strings, one in each of uuid0 to
                        // uuid19.
                        for (int i = 0; i < 20; i++) {
                            String uuid = UUID.randomUUID().toString();
                            cv.put("uuid" + i, uuid);
                        }
                        testDb.insert("foo", null, cv);
                    }
                    testDb.setTransactionSuccessful();
                } finally {
                    testDb.endTransaction();
                }
                Log.i("devlog", "end");
            }
        });
    }

    /**
     * Stays null until fillTestTable runs on API 27 or above; it is shared with the fill runnable
     * and with onDestroy.
     */
    SQLiteDatabase testDb;

    public void onClickX(View v) {

        XlogManager.getInstance().flush();
    }

    /**
     * Shows the device build summary set in onCreate.
     */
    TextView statusText;

    /**
     * Plain holder filled by onClickTopButton, with one instance for each JSON object in jsonText.
     */
    public static class PersonMessage {
        public String personId;
        public String expr;
        public String msgId;
    }
}
