/*
 * Forwards each display call from DeptGroupLoader to the view unchanged. It starts loading by
 * delegating to the loader it creates, and the loader reports back through this presenter.
 */
package com.galvonex.ui.activity.departmentGroup;

import java.util.List;

public class DeptGroupPresenterImpl implements DeptGroupContract.Presenter {
    private DeptGroupContract.View2 view;
    private DeptGroupLoader loader;

    public DeptGroupPresenterImpl(DeptGroupContract.View2 view) {
        this.view = view;
        // Passing this lets the loader report through the presenter instead of calling the
        // activity directly.
        loader = new DeptGroupLoader(this);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void loadDepts() {
        loader.loadDepts();
    }

    @Override
    public void showDepts(List<Object> depts) {
        view.showDepts(depts);
    }

    @Override
    public void showError(String message) {
        view.showError(message);
    }
}
