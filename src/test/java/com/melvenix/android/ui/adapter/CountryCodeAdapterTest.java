/*
 * Checks, under Robolectric, that the country-code list adapter puts the index letter only on the
 * first row of each run of one letter, and that a row shows its bean's dialling code. A helper
 * builds each bean by setting its public fields. The test hands three beans to the adapter and
 * inflates each row with no recycled view and no parent.
 */
package com.melvenix.android.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Country/region picker list: an index letter heads the first row and each row whose letter
 * differs from the row above.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeAdapterTest {

    private static CountryCodeBean code(String letter, String name, String code) {
        CountryCodeBean bean = new CountryCodeBean();
        bean.firstLetter = letter;
        bean.name = name;
        bean.code = code;
        return bean;
    }

    @Test
    public void lettersHeadTheirFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountryCodeAdapter adapter = new CountryCodeAdapter(activity);
        adapter.setDataList(Arrays.asList(code("A", "Albania", "+355"), code("A", "Angola", "+244"),
                code("B", "Brazil", "+55")));

        // Albania starts the A run and Brazil the B run, so rows 0 and 2 show the letter, while
        // Angola repeats A and hides it.
        int[] expected = {View.VISIBLE, View.GONE, View.VISIBLE};
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, null);
            assertEquals(expected[i], row.findViewById(R.id.tv_first_letter).getVisibility());
        }
        // The row is inflated afresh, so the code is read from a new view rather than one left by
        // the loop.
        View last = adapter.getView(2, null, null);
        assertEquals("+55", ((TextView) last.findViewById(R.id.tv_code)).getText().toString());
    }
}
