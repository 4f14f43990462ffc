/*
 * Builds a dialog of linked NumberPicker wheels from a list of countries, each country's provinces
 * and each province's cities, and reports the picked entries when the confirm text is tapped. show
 * creates the wheels and fills them from the top down: the country wheel first, then
 * fillProvinces, which reads the country wheel's value and in turn calls fillCities. Changing a
 * wheel refills only the wheels below it. The getters read the live wheel values, so they work
 * only after show has created the wheels.
 */
package com.galvonex.ui.view.cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galvonex.ui.view.cn.qqtheme.framework.entity.Area;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.City;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Country;
import com.galvonex.ui.view.cn.qqtheme.framework.entity.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * Linked wheels for country, province and, unless districts are hidden, city. Confirming hands
 * the picked areas to the listener (the city is null where the province has none).
 */
public class AddressPicker {
    private final Activity activity;
    private final ArrayList<Country> countries;
    private boolean showDistrict = true;
    /**
     * Relative widths of the three wheels; a third weight of 0 or less makes the city wheel reuse
     * the second weight.
     */
    private double[] weights = {1, 1, 1};
    /**
     * Names to select on opening; an empty string keeps the first entry selected.
     */
    private String[] defaults = {"", "", ""};
    private OnAddressSelectedListener listener;
    private NumberPicker countryPicker;
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;

    public interface OnAddressSelectedListener {
        void onAddressSelected(Country country, Province province, City city);
    }

    public AddressPicker(Activity activity, ArrayList<Country> countries) {
        this.activity = activity;
        this.countries = countries;
    }

    /** False leaves the third (city) wheel out. */
    public void setShowDistrict(boolean showDistrict) {
        this.showDistrict = showDistrict;
    }

    /**
     * Example: setColumnWeights(1, 2) stores {1, 2, 0}, and show then gives the city wheel weight
     * 2 as well.
     */
    public void setColumnWeights(double first, double second) {
        weights = new double[]{first, second, 0};
    }

    public void setRatio(double first, double second, double third) {
        weights = new double[]{first, second, third};
    }

    /** Names selected when the picker opens, wheel by wheel. */
    public void setDefaults(String first, String second, String third) {
        defaults = new String[]{first, second, third};
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(activity);
        countryPicker = addWheel(wheels, weights[0]);
        provincePicker = addWheel(wheels, weights[1]);
        if (showDistrict) {
            cityPicker = addWheel(wheels, weights[2] > 0 ? weights[2] : weights[1]);
        }
        root.addView(wheels);
        TextView confirm = new TextView(activity);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setPadding(0, 24, 0, 24);
        root.addView(confirm);

        // The country wheel must be filled before the province wheel, because fillProvinces looks
        // up the country by this wheel's value.
        fill(countryPicker, countries, defaults[0]);
        fillProvinces(defaults[1]);
        countryPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new country selects no province by name, so its first province is chosen;
                // fillProvinces then refills the cities with the default city name.
                fillProvinces("");
            }
        });
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities("");
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs; the wheels still hold their values,
                // so the getters read the confirmed pick.
                dialog.dismiss();
                if (listener != null) {
                    listener.onAddressSelected(getCountry(), getProvince(), getCity());
                }
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private NumberPicker addWheel(LinearLayout parent, double weight) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // A width of 0 with a weight shares the row's width by the weights, e.g. weights 1, 1 and
        // 2 give the wheels a quarter, a quarter and a half.
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) weight));
        return picker;
    }

    private static void fill(NumberPicker picker, List<? extends Area> areas, String selected) {
        // Displayed values are cleared before the range changes, so the new minimum and maximum
        // are not checked against the previous, differently sized name array.
        picker.setDisplayedValues(null);
        // An empty list still yields one blank entry, so the wheel always has a value 0 to show.
        int size = Math.max(1, areas.size());
        String[] names = new String[size];
        names[0] = "";
        int index = 0;
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i).getAreaName();
            // Example: areas A, B, C with selected "B" give names {A, B, C}, range 0 to 2 and
            // value 1; with duplicate names the last match wins, and no match keeps 0.
            if (!TextUtils.isEmpty(selected) && selected.equals(names[i])) {
                index = i;
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(size - 1);
        picker.setDisplayedValues(names);
        picker.setValue(index);
    }

    private void fillProvinces(String selected) {
        Country country = getCountry();
        // A missing country or a null province list leaves the single blank entry.
        fill(provincePicker, country != null && country.getProvinces() != null ? country.getProvinces() : new ArrayList<Province>(), selected);
        // Every province refill also refills the cities, preselecting the default city name even
        // after a country change.
        fillCities(defaults[2]);
    }

    private void fillCities(String selected) {
        // cityPicker stays null when districts are hidden, so no city wheel is filled.
        if (cityPicker != null) {
            Province province = getProvince();
            fill(cityPicker, province != null ? province.getCities() : new ArrayList<City>(), selected);
        }
    }

    private Country getCountry() {
        // The wheel value indexes the list directly because fill lays out the names in list order.
        return countries.isEmpty() ? null : countries.get(countryPicker.getValue());
    }

    private Province getProvince() {
        Country country = getCountry();
        if (country == null || country.getProvinces() == null || country.getProvinces().isEmpty()) {
            return null;
        }
        return country.getProvinces().get(provincePicker.getValue());
    }

    private City getCity() {
        Province province = getProvince();
        // Null without a city wheel, without a province, or when the province has no cities,
        // matching the blank entry fill shows in that case.
        if (cityPicker == null || province == null || province.getCities().isEmpty()) {
            return null;
        }
        return province.getCities().get(cityPicker.getValue());
    }
}
