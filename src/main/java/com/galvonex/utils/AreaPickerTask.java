/*
 * Runs as an AsyncTask. doInBackground, on a worker thread, saves up to three default names and
 * builds the area tree from the asset. onPostExecute, on the main thread, shows a toast if nothing
 * was read, or otherwise opens an AddressPicker with those defaults. The picker's choice is
 * converted back into Province, City and County objects holding only id and name, and is then
 * passed to the listener. The defaults array carries the names between the two phases.
 */
package com.galvonex.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Area;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Country;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.County;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;
import com.galvonex.ui.view.cn.qqtheme.framework.picker.AddressPicker;
import com.galvonex.ui.view.cn.qqtheme.framework.util.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick a province, a city and (withCounty) a county. The areas are read off the
 * main thread from the asset city.json, {"cityCode":[{"id","name","child":[{"id","name",
 * "child":[{"id","name"}]}]}]}; the names given to execute are selected when the picker opens.
 */
public class AreaPickerTask extends AsyncTask<String, Void, ArrayList<Country>> {

    /**
     * county is null when the picker reports none.
     */
    public interface OnAreaPickedListener {
        void onAreaPicked(Province province, City city, County county);
    }

    private final Activity activity;
    private final boolean withCounty;
    private final OnAreaPickedListener listener;
    /**
     * Filled on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has finished.
     */
    private final String[] defaults = new String[3];

    public AreaPickerTask(Activity activity, boolean withCounty, OnAreaPickedListener listener) {
        this.activity = activity;
        this.withCounty = withCounty;
        this.listener = listener;
    }

    /**
     * The picker's three wheels hold provinces, cities and counties, in its Country, Province and
     * City entities.
     */
    @Override
    protected ArrayList<Country> doInBackground(String... names) {
        // Only the first three names are used, and missing ones stay null: execute("A", "B")
        // leaves {"A", "B", null}.
        for (int i = 0; i < names.length && i < 3; i++) {
            defaults[i] = names[i];
        }
        ArrayList<Country> provinces = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(BitmapUtils.toString(activity.getAssets().open("city.json")))
                    .optJSONArray("cityCode");
            // A file without "cityCode" leaves array null, so no province is read and the result
            // stays empty.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject provinceJson = array.getJSONObject(i);
                Country province = read(new Country(), provinceJson);
                JSONArray cities = provinceJson.optJSONArray("child");
                for (int j = 0; cities != null && j < cities.length(); j++) {
                    JSONObject cityJson = cities.getJSONObject(j);
                    Province city = read(new Province(), cityJson);
                    JSONArray counties = cityJson.optJSONArray("child");
                    for (int k = 0; counties != null && k < counties.length(); k++) {
                        city.getCities().add(read(new City(), counties.getJSONObject(k)));
                    }
                    province.getProvinces().add(city);
                }
                // A province is added only after all its cities are read, so one that fails
                // partway is never added.
                provinces.add(province);
            }
        } catch (Exception e) {
            // Any failure ends the read: a missing asset or bad JSON is only printed, and the
            // provinces completed so far are still returned.
            e.printStackTrace();
        }
        return provinces;
    }

    @Override
    protected void onPostExecute(ArrayList<Country> provinces) {
        // This also covers a read that failed before any province was added.
        if (provinces.isEmpty()) {
            Toast.makeText(activity, R.string.ext_196, Toast.LENGTH_SHORT).show();
            return;
        }
        AddressPicker picker = new AddressPicker(activity, provinces);
        // With withCounty false the picker shows no third wheel.
        picker.setShowDistrict(withCounty);
        picker.setDefaults(defaults[0], defaults[1], defaults[2]);
        picker.setOnAddressSelectedListener(new AddressPicker.OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Country province, Province city, City county) {
                // The copies carry only id and name; the picker's child lists are not passed on.
                listener.onAreaPicked(copy(new Province(), province), copy(new City(), city),
                        county == null ? null : copy(new County(), county));
            }
        });
        picker.show();
    }

    private static <T extends Area> T read(T area, JSONObject json) {
        // optString gives an empty string for a missing key, so an entry without id or name still
        // yields an area.
        area.setAreaId(json.optString("id"));
        area.setAreaName(json.optString("name"));
        return area;
    }

    private static <T extends Area> T copy(T area, Area from) {
        area.setAreaId(from.getAreaId());
        area.setAreaName(from.getAreaName());
        return area;
    }
}
