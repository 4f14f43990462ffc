/*
 * Builds the country/region list from a string array resource on a background task, caches it,
 * filters it by a search key and returns a chosen entry to the calling activity. loadCountryCodes
 * fills countryCodes, which filterCountryCodes and findCountryPosition both read, so both of them
 * do nothing useful until a load has succeeded. setView must be called first, because both success
 * callbacks call view. Each task start overwrites requestId, so onDestroy cancels only the task
 * started most recently.
 */
package com.galvonex.account.login.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.galvonex.account.login.presenter.CountryCodeContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 国家地区选择的Presenter实现
 *
 */
public class CountryCodePresenter implements CountryCodeContract.Presenter {
    private CountryCodeContract.View2 view;
    private int requestId;
    private List<CountryCodeBean> countryCodes;

    @Override
    public void start() {
    }

    /**
     * A null item is ignored. Otherwise the bean goes into the result intent under
     * "extra_coutry_codes" and the activity finishes with RESULT_OK.
     */
    public void returnCountryResult(Activity activity, CountryCodeBean item) {
        if (item == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("extra_coutry_codes", item);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    public void setView(CountryCodeContract.View2 view) {
        this.view = view;
    }

    public void loadCountryCodes(final Context context) {
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            private List<CountryCodeBean> loadedCodes;

            @Override
            public void run(Object object) throws AbsException {
                String[] strings = context.getResources().getStringArray(R.array.country_codes);
                // An empty array returns early and leaves loadedCodes null.
                if (strings == null || strings.length <= 0) {
                    return;
                }
                loadedCodes = new ArrayList<>(strings.length);
                String[] countries;
                for (String country : strings) {
                    // Each entry must split on "/" into exactly three trimmed parts: name, code
                    // and first letter. For example, " A/+1/B " gives name A, code +1 and letter
                    // B, while an entry with only two parts is skipped.
                    countries = country.trim().split("/");
                    if (countries == null || countries.length != 3) {
                        continue;
                    }
                    CountryCodeBean bean = new CountryCodeBean();
                    bean.name = countries[0].trim();
                    bean.code = countries[1].trim();
                    bean.firstLetter = countries[2].trim();
                    loadedCodes.add(bean);
                }
            }

            @Override
            public void onSuccess(Object object) {
                // Only a full load replaces the cache; filter results go to the view without
                // touching it.
                countryCodes = loadedCodes;
                view.showCountryCodes(loadedCodes);
            }

            @Override
            public void onError(Object object, AbsException e) {
            }
        });
    }

    public void onDestroy() {
        BackgroundTask.getInstance().getManager().cancelTask(requestId, true);
    }

    public void filterCountryCodes(final String key) {
        // 过滤数据
        if (countryCodes == null || countryCodes.isEmpty()) {
            return;
        }
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            private List<CountryCodeBean> loadedCodes;

            @Override
            public void run(Object object) throws AbsException {
                if (countryCodes == null || countryCodes.isEmpty()) {
                    return;
                }
                loadedCodes = new ArrayList<>();
                for (CountryCodeBean codeBean : countryCodes) {
                    if (codeBean == null) {
                        continue;
                    }
                    // Matching is a case-sensitive substring test on the name or the code, so the
                    // key "1" matches every code that contains that digit.
                    if (codeBean.name.contains(key)
                            || codeBean.code.contains(key)) {
                        loadedCodes.add(codeBean);
                    }
                }
            }

            @Override
            public void onSuccess(Object object) {
                view.showFilteredCountryCodes(loadedCodes);
            }

            @Override
            public void onError(Object object, AbsException e) {
            }
        });
    }

    /**
     * Returns the index of the first cached entry whose firstLetter equals tag. Both "#" and an
     * unloaded cache give 0, and a letter with no matching entry gives -1.
     */
    public int findCountryPosition(String tag) {
        // 查找数据中首字母和给定letter相同的位置
        if ("#".equals(tag)) {
            return 0;
        }
        if (countryCodes == null) {
            return 0;
        }
        for (int i = 0; i < countryCodes.size(); ++i) {
            if (countryCodes.get(i).firstLetter.toString().equals(tag)) {
                return i;
            }
        }
        return -1;
    }
}
