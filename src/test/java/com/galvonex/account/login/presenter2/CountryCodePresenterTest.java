/*
 * Tests CountryCodePresenter without a screen: a View2 stub stores each list it receives in a
 * field, and waitFor runs the main looper until the background load or filter posts its result.
 * setView must come before loadCountryCodes, and findCountryPosition is only checked after the
 * load, since positions index into the shown list.
 */
package com.galvonex.account.login.presenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.galvonex.account.login.presenter.CountryCodeContract;
import com.melvenix.android.base.BaseEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Log in with a phone number: the country/region picker reads the codes the app ships,
 * finds them by name or calling code, and jumps to the first entry of an index letter.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryCodePresenterTest {

    /**
     * Both stay null until the presenter calls the matching view method.
     */
    private List<CountryCodeBean> shown;
    private List<CountryCodeBean> filtered;

    private final CountryCodeContract.View2 view = new CountryCodeContract.View2() {
        @Override
        public void showCountryCodes(List<CountryCodeBean> dataList) {
            shown = dataList;
        }

        @Override
        public void showFilteredCountryCodes(List<CountryCodeBean> dataList) {
            filtered = dataList;
        }

        // Events are not needed by these checks and are dropped.
        @Override
        public void accept(BaseEvent value) {
        }
    };

    /** The background work posts its result to the main looper; run it until it arrives. */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // 5-second deadline; on timeout it returns quietly and the assertions that follow report
        // the failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the paused main looper, which is how results reach the
            // stub.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void codesLoadFromTheShippedListAndAreFoundByCodeAndLetter() throws Exception {
        CountryCodePresenter presenter = new CountryCodePresenter();
        presenter.setView(view);
        presenter.loadCountryCodes(RuntimeEnvironment.getApplication());
        waitFor(() -> shown != null);

        assertNotNull(shown);
        // The shipped order puts this entry last, under letter Z.
        CountryCodeBean china = shown.get(shown.size() - 1);
        assertEquals("中国", china.name);
        assertEquals("86", china.code);
        assertEquals("Z", china.firstLetter);

        // Filtering by "86" matches every code containing it: "886" and "86", in that order.
        presenter.filterCountryCodes("86");
        waitFor(() -> filtered != null);
        assertEquals(2, filtered.size());
        assertEquals("886", filtered.get(0).code);
        assertEquals("86", filtered.get(1).code);

        // "#" maps to the first row, and a letter with no entries, such as "Q", gives -1.
        assertEquals(0, presenter.findCountryPosition("#"));
        assertEquals("M", shown.get(presenter.findCountryPosition("M")).firstLetter);
        assertEquals("马来西亚", shown.get(presenter.findCountryPosition("M")).name);
        assertEquals(-1, presenter.findCountryPosition("Q"));
    }
}
