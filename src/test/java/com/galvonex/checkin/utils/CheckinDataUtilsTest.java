package com.galvonex.checkin.utils;

import static org.junit.Assert.assertEquals;

import com.galvonex.checkin.data.DGpsAttendSetsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Check-in range: a position is in range of the first check point whose radius holds it,
 * and signs under that point's name; out of every radius it is out of range with no name.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckinDataUtilsTest {

    private static DGpsAttendSetsBean point(String name, double lat, int radius) {
        DGpsAttendSetsBean set = new DGpsAttendSetsBean();
        set.setFeature(name);
        set.setLat(lat);
        set.setLng(113.9);
        set.setOffset(radius);
        return set;
    }

    @Test
    public void aPositionSignsAtTheFirstCheckPointWhoseRadiusHoldsIt() {
        List<DGpsAttendSetsBean> points = Arrays.asList(point("A座", 22.5, 100), point("园区", 22.51, 2000));
        // about 55 m from A
        assertEquals(0, CheckinDataUtils.findGpsSetIndex(22.5005, 113.9, points));
        assertEquals("A座", CheckinDataUtils.getFeatureByLocation(22.5005, 113.9, points));
        // about 220 m from A, 890 m from the park
        assertEquals(1, CheckinDataUtils.findGpsSetIndex(22.502, 113.9, points));
        assertEquals("园区", CheckinDataUtils.getFeatureByLocation(22.502, 113.9, points));
        // 55 km away
        assertEquals(-1, CheckinDataUtils.findGpsSetIndex(23.0, 113.9, points));
        assertEquals("", CheckinDataUtils.getFeatureByLocation(23.0, 113.9, points));
    }
}
