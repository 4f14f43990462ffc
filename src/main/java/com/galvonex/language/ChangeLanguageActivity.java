/*
 * Shows a single-choice list of every AppLanguage. When the title bar's right button is pressed,
 * it applies the picked language through LanguageSettings, passes the change to the server,
 * caches, module and IM layers, and then restarts the UI in a fresh task. List positions map
 * directly to the order of AppLanguage.values(), which both onCreate and onItemClick rely on. The
 * choice is held in selectedLanguage until it is confirmed; pressing the button without a new
 * choice only closes the page.
 */
package com.galvonex.language;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.ui.IMAppLanguageReceiver;
import com.dornemex.eas.eclite.ui.utils.CacheCleaner;
import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.account.login.fragment.PhoneLoginFragment;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.module.sdk.ModuleManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SaveUserExtendOfUserLanguageRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 说   明：切换语言页面<br/>
 */
public class ChangeLanguageActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    /**
     * Stays null until the user taps a row; null means no change was chosen.
     */
    AppLanguage selectedLanguage = null;

    static public void start(Activity activity) {
        activity.startActivity(new Intent(activity, ChangeLanguageActivity.class));
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.about_findbugs_148902877738841902_text);
        titleBar.setRightBtnText(R.string.ext_523);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unchanged choice needs no work. Enum equals is identity, so picking the
                // language already saved just closes the page.
                if (selectedLanguage == null || selectedLanguage.equals(LanguageSettings.getCurrentLanguage())) {
                    finish();
                    return;
                }

                // applyLanguageChange runs only after setLanguage has saved the new value, because
                // it reads the tag back from preferences. When setLanguage returns false, nothing
                // further is propagated.
                if (LanguageSettings.setLanguage(selectedLanguage)) {
                    applyLanguageChange();
                    restart();
                    finish();
                    return;
                }

                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_change_language);
        initStatusBar(this);

        // 构造ListView数据
        List<String> itemList = new ArrayList<>();
        // Rows are added in enum declaration order, so a row index equals the ordinal: AUTO at 0,
        // CHINESE at 1, ENGLISH at 2.
        AppLanguage[] values = AppLanguage.values();
        for (AppLanguage language : values) {
            itemList.add(getString(language.textResId));
        }

        // 构造ListVIew适配器
        ArrayAdapter<String> listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, itemList);
        ListView listView = findViewById(R.id.language_list);
        listView.setAdapter(listAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);

        // 显示当前语言配置
        AppLanguage current = LanguageSettings.getCurrentLanguage();
        // getCurrentLanguage always returns one of the constants, so this index always falls
        // within the list.
        int currentPos = Arrays.asList(AppLanguage.values()).indexOf(current);
        listView.setItemChecked(currentPos, true);
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        AppLanguage[] languages = AppLanguage.values();
        // The choice is recorded before the analytics switch, so it is kept even when no event is
        // tracked.
        selectedLanguage = languages[position];

        String action = null;
        switch (selectedLanguage) {
            case AUTO:
                action = "language_follow_system_click";
                break;
            case CHINESE:
                action = "language_Chinese_Simplified_click";
                break;
            case ENGLISH:
                action = "language_English_click";
                break;
            default:
                return;
        }

        AnalyticsUtils.trackEvent(action);
    }

    /**
     * Static and independent of any activity state, so it can be called without this page. The
     * server request's callbacks are empty, so its result has no effect on the steps below.
     */
    public static void applyLanguageChange() {
        // 更新后台语言标识
        NetworkManager.getInstance().send(new SaveUserExtendOfUserLanguageRequest(new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String result) {

            }

            @Override
            protected void onError(NetworkException error) {

            }
        }));

        // 清除相关缓存
        CacheCleaner.clearUserCache();

        // 同步相关数据
        TeamPrefs.setAppUpdateTime(0L);
        TeamPrefs.setWatermarkCheckTime(0L);

        // 模块SDK重新加载
        ModuleManager.getInstance().notifyLanguageChanged(LanguageSettings.getLanguageTag());

        // IM SDK重新加载
        Context context = MelvenixApplication.getContext();
        Intent intent = new Intent(context, IMAppLanguageReceiver.class);
        intent.putExtra("new_language", LanguageSettings.getLanguageTag());
        context.sendBroadcast(intent);
    }

    private static void restart() {
        // 跳转界面
        Intent intent = null;
        if (AccountCheck.isLoggedIn()) {
            // 已经登录
            intent = new Intent(MelvenixApplication.getContext(), HomeMainFragmentActivity.class);
        } else {
            // 没有登录
            intent = new Intent(MelvenixApplication.getContext(), LoginActivity.class);
            intent.putExtra("extra_show_fagment", PhoneLoginFragment.class.getSimpleName());
        }

        // CLEAR_TASK drops every existing activity, so all screens are rebuilt with the new
        // locale. NEW_TASK is required to start an activity from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MelvenixApplication.getInstance().startActivity(intent);
    }
}
