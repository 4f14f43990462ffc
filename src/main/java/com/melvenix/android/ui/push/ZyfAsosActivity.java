/*
 * Provides a screen of test buttons, each of which fires one app feature by hand: ERP and launcher
 * actions, deep-link decoding, module routes, AMR-to-PCM decoding followed by translation,
 * thread-pool load, a date-range picker, window flags and a workflow flag rewrite. onCreate builds
 * the executor, module executor and Translator that the click handlers share. onDestroy shuts down
 * the executor.
 */
package com.melvenix.android.ui.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.common.util.DateUtils;
import com.galvonex.common.util.ThreadPoolFactory;
import com.galvonex.erp.launcher.LauncherAliasManager;
import com.galvonex.erp.model.ErpInfoManager;
import com.galvonex.euterpelib.codec.AmrDecodeTask;
import com.galvonex.euterpelib.codec.AmrDecoder;
import com.galvonex.euterpelib.translate.TranslateCallbacks;
import com.galvonex.euterpelib.translate.Translator;
import com.galvonex.euterpelib.util.FileHelper;
import com.galvonex.func.calendar.RangeCalendarActivity;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.params.ParamsParser;
import com.galvonex.module.ModuleRouteExecutor;
import com.galvonex.module.sdk.ModuleManager;
import com.galvonex.module.sdk.route.RouteCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class ZyfAsosActivity extends SwipeBackActivity implements View.OnClickListener, TranslateCallbacks.Listener {

    /**
     * Created in onCreate with a size argument of 20. Only the test10 button uses it, and
     * onDestroy shuts it down.
     */
    ExecutorService executor;
    ModuleRouteExecutor moduleSdk;
    /**
     * Initialized with this activity as its listener, so results arrive in onTranslateFinish and
     * onTranslateText. The test9 button feeds it the decoded PCM file.
     */
    Translator translator;

    /**
     * 翻译完成回调
     *
     * @param isSuccess 是否成功
     */

    @Override
    public void onTranslateFinish(boolean isSuccess) {
        Log.e("asos", "TranslateFinish: " + isSuccess);
    }

    /**
     * 翻译结果回调
     *
     * @param text
     */
    @Override
    public void onTranslateText(String text) {
        Log.e("asos", "TranslateText: " + text);
    }


    /**
     * Acts only on a successful result from the range calendar opened by test11 and shows both
     * dates. Missing extras default to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (RangeCalendarActivity.REQUEST_CODE == requestCode) {
                long start = data.getLongExtra(RangeCalendarActivity.START_DATE, 0);
                long end = data.getLongExtra(RangeCalendarActivity.END_DATE, 0);
                ToastUtils2.show(this, DateUtils.formatTime(start) + "==" + DateUtils.formatTime(end));
            }
        }
    }


    /**
     * shutdown lets already-submitted tasks finish but accepts no new ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zyf_debug_layout);
        executor = ThreadPoolFactory.createNamedPool(20, "zyf-asos-thread-%d");

        moduleSdk = new ModuleRouteExecutor();
        translator = new Translator();
        translator.init(this, ZyfAsosActivity.this);
        findViewById(R.id.test1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ErpInfoManager.fetchErpInfo(0L);
            }
        });
        findViewById(R.id.test2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.openErpApp(ZyfAsosActivity.this, null);
            }
        });
        findViewById(R.id.test3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherAliasManager.getInstance().reset();
            }
        });
        findViewById(R.id.test4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a link whose scheme query parameter carries a percent-encoded inner
                    // URI. It then reads that parameter back, decodes it and opens the inner URI
                    // with ACTION_VIEW.
                    String testEncode = URLEncoder.encode("yzjtest://yzjtest?yzj_ticket=ffuuadaddada12131231", "utf-8");
                    String url = "cloudhub://nativeapp?scheme=" + testEncode;
                    Uri uri = Uri.parse(url);
                    String param = uri.getQueryParameter("scheme");
                    Uri decodeURI = Uri.parse(URLDecoder.decode(param, "utf-8"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, decodeURI);
                    startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        // Buttons test5 to test13 share this activity's onClick, which branches on the view id.
        findViewById(R.id.test5).setOnClickListener(this);
        findViewById(R.id.test6).setOnClickListener(this);
        findViewById(R.id.test7).setOnClickListener(this);
        findViewById(R.id.test8).setOnClickListener(this);
        findViewById(R.id.test9).setOnClickListener(this);
        findViewById(R.id.test10).setOnClickListener(this);
        findViewById(R.id.test11).setOnClickListener(this);
        findViewById(R.id.test12).setOnClickListener(this);
        findViewById(R.id.test13).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // test5 and test6 open the message module's chat route, one by openId and one by groupId;
        // test7 opens person detail by openId.
        if (v.getId() == R.id.test5) {
            Bundle bundle = new Bundle();
            bundle.putString("openId", "5ac33536e4b02435310c4be0");
            ModuleManager.getInstance().getModule("message")
                    .route(this, "cloudhub://chat/activity", bundle);

        } else if (v.getId() == R.id.test6) {

            Bundle bundle = new Bundle();
            bundle.putString("groupId", "5d3bea60e4b0c18d92b58f92");
            ModuleManager.getInstance().getModule("message")
                    .route(this, "cloudhub://chat/activity", bundle);
        } else if (v.getId() == R.id.test7) {

            Bundle bundle = new Bundle();
            bundle.putString("openId", "5ac33536e4b02435310c4be0");
            ModuleManager.getInstance().getModule("message")
                    .route(this, "cloudhub://person/detail", bundle);

        } else if (v.getId() == R.id.test8) {

            Bundle bundle = new Bundle();
            // Several openIds travel in one comma-separated string. On success the callback reads
            // the new groupId from the returned bundle.
            bundle.putString("openId", "5ac33536e4b02435310c4be0,5a13c876e4b0b0bc6b55d1ba,569ddef9e4b05c28345c54b8");
            bundle.putString("groupName", "无双乱舞");
            ModuleManager.getInstance().getModule("message")
                    .routeWithCallback(this, "cloudhub://createGroup", bundle, new RouteCallback() {
                        @Override
                        public void onSuccess(Bundle data) {
                            String groupId = data.getString("groupId");
                        }

                        @Override
                        public void onError(String errorMsg) {
                        }
                    });
        } else if (v.getId() == R.id.test9) {
            // Decodes an AMR file in the external storage folder into test.pcm beside it. The
            // listener gets 0 on success and then hands the PCM to the translator. Any other
            // result stops there, and -1 also deletes the output file. start runs only when
            // prepare succeeds.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "360";
            AmrDecodeTask task = new AmrDecodeTask(path + File.separator + "FUp_3265986553317928109_upload.amr", path + File.separator + "test.pcm", new AmrDecoder.DecodeListener() {
                @Override
                public void onResult(int result) {
                    if (result != 0) {
                        Log.e("asos", "转换Amr文件到Pcm文件失败");
                        if (result == -1) {
                            FileHelper.deleteFile(path, "test.pcm");
                        }
                        return;
                    } else {
                        Log.e("asos", "转换Amr文件到Pcm文件成功");
                    }

                    translator.translatePcm(path, "test.pcm");
                }
            });
            if (task.prepare()) {
                task.start();
            }
        } else if (v.getId() == R.id.test10) {
            // Submits 30 logging tasks at once, more than the pool's size argument of 20, so the
            // log shows which pool threads ran each task.
            for (int i = 0; i < 30; i++) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("zyfasos", "executor run " + Thread.currentThread().getName());
                    }
                });
            }

        } else if (v.getId() == R.id.test11) {
            startActivityForResult(new Intent(this, RangeCalendarActivity.class), RangeCalendarActivity.REQUEST_CODE);
        } else if (v.getId() == R.id.test12) {
            // Removes FLAG_SECURE from this window, which allows screenshots and screen recording
            // of it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else if (v.getId() == R.id.test13) {
            // Reads the stored workflow flag and the cached colleague JSON. It wraps the JSON as
            // data in a success envelope and feeds that to ParamsParser.decodeBody. A missing or
            // malformed JSON string throws, and the exception is caught and printed.
            int isNewWorkflow = TeamPrefs.getNewWorkflow();

            Logger.w("asos", "lastNewWorkFlowValue = " + isNewWorkflow);

            String colleagueJsonStr = TeamPrefs.getString("colleague_data_json");

            try {
                JSONObject resultJsonObj = new JSONObject();
                resultJsonObj.put("success", true);

                JSONObject colleagueJsonObj = new JSONObject(colleagueJsonStr);
                resultJsonObj.put("data", colleagueJsonObj);
                // This edits the same object already stored under data, so the flipped value
                // appears in resultJsonObj. A stored 0 becomes 1, and any other value becomes 0.
                colleagueJsonObj.put("isNewWorkflow", isNewWorkflow == 0 ? 1 : 0);

                ParamsParser parser = new ParamsParser();
                parser.decodeBody(resultJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
