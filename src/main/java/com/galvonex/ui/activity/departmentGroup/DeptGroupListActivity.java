/*
 * Shows a list of departments and department groups. onCreate builds the RecyclerView and its
 * multi-type adapter, then creates the presenter, whose loader fetches the data. Results come back
 * through the View2 callbacks, which refill the adapter's backing list and open or close a loading
 * dialog. The title bar's right image opens the dialog built by
 * DialogFactory.createDeptGroupDialog.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import yzj.multitype.MultiTypeAdapter;

/**
 * Description:创建部门群列表
 */
public class DeptGroupListActivity extends SwipeBackActivity implements DeptGroupContract.View2 {
    private RecyclerView mRecyclerView;

    private MultiTypeAdapter adapter;
    /**
     * This list is the same instance given to the adapter. showDepts must change this object in
     * place for notifyDataSetChanged to show the new rows.
     */
    private ArrayList<Object> mItems;
    private int selectedPosition = -1;
    /**
     * Holds the one open loading dialog, or null when none is shown.
     */
    private V9LoadingDialog loadingDialog;

    private DeptGroupContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dept_group_list);
        initActionBar(this);
        initView();
        // loadData must come after initView, because results are written into mItems and adapter,
        // and both must exist first.
        loadData();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(getString(R.string.deptgroup));
        mTitleBar.setTitleRightImageVisible(true);
        mTitleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory.createDeptGroupDialog(DeptGroupListActivity.this).show();
            }
        });
    }

    private void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);

        mItems = new ArrayList<>();
        adapter = new MultiTypeAdapter(mItems);
        // Every row class needs a registered binder, or the adapter cannot render it. These four
        // cover every type that DeptGroupLoader.buildItems emits.
        adapter.register(TitleItem.class, new TitleBinder());
        adapter.register(ButtonItem.class, new ButtonItemBinder());
        adapter.register(DeptItem.class, new DeptBinder());
        adapter.register(DeptGroupItem.class, new GroupBinder());

        mRecyclerView.setAdapter(adapter);
    }

    public void loadData() {
        // A new presenter is created on each call, and it creates a new loader in turn.
        presenter = new DeptGroupPresenterImpl(this);
        presenter.loadDepts();
    }

    @Override
    public void hideLoading() {
        // The null check makes a repeated call do nothing once the dialog has been closed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // Posted with runOnUiThread so the dialog is built on the main thread. Any dialog still
        // open is dismissed first, so only one is shown at a time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                loadingDialog = DialogUtils.createLoadingDialog(DeptGroupListActivity.this, ResourceUtils.getString2(R.string.loading_wait));
                loadingDialog.show();
            }
        });
    }

    @Override
    public void showDepts(List<Object> depts) {
        // A null or empty list leaves the rows already shown unchanged.
        if(depts != null && depts.size() != 0) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            // The list is cleared and refilled in place, not replaced, so the adapter keeps using
            // the same backing list.
            mItems.clear();
            mItems.addAll(depts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils2.showToast(this, message);
    }
}
