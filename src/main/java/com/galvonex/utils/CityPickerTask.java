/*
 * Loads the address list from the city.json asset on a background thread, parses it into countries
 * with their provinces, then shows an AddressPicker on the main thread and forwards the chosen
 * address to the listener. The constructor shows a progress dialog before execute is called, and
 * showPicker dismisses it once loading ends. Up to three strings passed to execute become the
 * default province, city and district. These are set in loadCities during the background step and
 * read by showPicker afterwards.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Country;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.AddressPicker;
import com.galvonex.ui.view.cn.qqtheme.framework.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class CityPickerTask extends AsyncTask {
    /**
     * Set only by the three-argument constructor, which also supplies the activity that loadCities
     * needs for the asset manager.
     */
    private ProgressDialog progressDialog;
    private Activity activity;
    private OnAddressPickedListener listener;
    private boolean withDistrict;
    /**
     * Filled from the execute arguments in loadCities and handed to the picker; stays empty when
     * no argument supplies it.
     */
    private String defaultProvince = "";
    private String defaultCity = "";
    private String defaultDistrict = "";

    public CityPickerTask() {
        withDistrict = false;
    }

    public CityPickerTask(Activity activity, boolean withDistrict, OnAddressPickedListener listener) {
        this.activity = activity;
        this.withDistrict = withDistrict;
        // Shown indeterminate and cancelable, so the wait indicator is up before execute is even
        // called.
        this.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.ext_195), true, true);
        this.listener = listener;
    }

    protected void showPicker(ArrayList<Country> data) {
        progressDialog.dismiss();
        // An empty list, whether from an unreadable asset or an empty cityCode array, shows a
        // toast instead of a picker.
        if (data.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, data);
            picker.setShowDistrict(withDistrict);
            if (withDistrict) {
                // With districts there are three columns, and the ratios sum to 1: 0.25 + 0.375
                // + 0.375.
                picker.setRatio(0.25, 0.375, 0.375);
            } else {
                // Without districts there are two columns, weighted one third and two thirds.
                picker.setColumnWeights(0.3333333333333333, 0.6666666666666666);
            }
            // Empty strings here mean execute gave no default for that level.
            picker.setDefaults(defaultProvince, defaultCity, defaultDistrict);
            picker.setOnAddressSelectedListener(new AddressPicker.OnAddressSelectedListener() {
                @Override
                public void onAddressSelected(Country country, Province province, City city) {
                    listener.onAddressPicked(country, province, city);
                }
            });
            picker.show();
        } else {
            Toast.makeText(activity, R.string.ext_196, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The elements passed to execute are copied into a String[].
        return loadCities(params == null ? null : Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        // loadCities never returns null, so the cast list can be sized directly in showPicker.
        showPicker((ArrayList<Country>) o);
    }

    protected ArrayList<Country> loadCities(String... args) {
        ArrayList<Country> data = new ArrayList<Country>();
        if (args != null) {
            // Counts other than 1 to 3 leave all defaults as they were. Example: execute("A", "B")
            // sets province A and city B and leaves the district empty.
            switch (args.length) {
                case 1:
                    defaultProvince = args[0];
                    break;
                case 2:
                    defaultProvince = args[0];
                    defaultCity = args[1];
                    break;
                case 3:
                    defaultProvince = args[0];
                    defaultCity = args[1];
                    defaultDistrict = args[2];
                    break;
            }
        }
        try {
            // A failure opening or reading the asset is printed, and the list is still returned,
            // empty or partly filled.
            String input = BitmapUtils.toString(activity.getAssets().open("city.json"));
            data.addAll(parseCityJson(input));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private ArrayList<Country> parseCityJson(String json) {
        ArrayList<Country> list = new ArrayList<Country>();

        // A blank asset yields an empty list before any JSON parsing is tried.
        if (StringUtils2.isBlank(json)) {
            return list;
        }

        try {
            JSONObject jObject = new JSONObject(json);
            if (json == null) return list;
            JSONArray jsonCountries = jObject.optJSONArray("cityCode");
            // The top level must be an object holding a cityCode array; anything else yields an
            // empty list.
            if (jsonCountries == null || jsonCountries.length() <= 0) return list;

            if (jsonCountries != null && jsonCountries.length() > 0) {
                int len = jsonCountries.length();
                for (int i = 0; i < len; i++) {
                    JSONObject joCountry = jsonCountries.optJSONObject(i);
                    Country country = new Country();
                    // optString gives an empty string for a missing id or name rather than
                    // throwing.
                    country.setAreaId(joCountry.optString("id"));
                    country.setAreaName(joCountry.optString("name"));

                    // Only countries and the provinces in their child arrays are read into the
                    // model.
                    JSONArray jsonProvinces = joCountry.optJSONArray("child");
                    if (jsonProvinces != null && jsonProvinces.length() > 0) {
                        ArrayList<Province> proL = new ArrayList<Province>();
                        int proLen = jsonProvinces.length();
                        for (int z = 0; z < proLen; z++) {
                            Province province = new Province();
                            JSONObject joProvince = jsonProvinces.optJSONObject(z);
                            province.setAreaName(joProvince.optString("name"));
                            province.setAreaId(joProvince.optString("id"));
                            proL.add(province);
                        }
                        country.setProvinces(proL);
                    }
                    // A country is added only after its provinces are parsed, so an exception
                    // inside one country drops that country while earlier ones stay in the list.
                    list.add(country);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public interface OnAddressPickedListener {
        void onAddressPicked(Country country, Province province, City city);
    }
}
