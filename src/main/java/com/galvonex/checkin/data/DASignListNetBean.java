package com.galvonex.checkin.data;

import java.util.List;

/**
 * Response of the day's sign list: the records signed so far and the check points of the day.
 */
public class DASignListNetBean {
    private boolean success;
    private DataBean data;

    public boolean isSuccess() {
        return success;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<DAttendNetBean> signs;
        private List<PointBean> points;

        public List<DAttendNetBean> getSigns() {
            return signs;
        }

        public List<PointBean> getPoints() {
            return points;
        }
    }
}
