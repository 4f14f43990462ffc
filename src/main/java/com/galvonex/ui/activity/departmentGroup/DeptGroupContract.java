/*
 * Defines the callbacks between the department-group screen and its presenter. Presenter repeats
 * the four display calls of View2 and adds loadDepts to start a fetch.
 */
package com.galvonex.ui.activity.departmentGroup;

import java.util.List;

public interface DeptGroupContract {
    public interface Presenter {
        void hideLoading();

        void showLoading();

        void loadDepts();

        void showDepts(List<Object> depts);

        void showError(String message);
    }

    interface View2 {
        void hideLoading();

        void showLoading();

        void showDepts(List<Object> items);

        void showError(String message);
    }
}
