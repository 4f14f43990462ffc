/*
 * Shows the default open modes in a vertical list and highlights the mode passed to the
 * constructor. Tapping a row makes it the current mode, passes the row's data to the listener if
 * one is set, and then closes the dialog. The adapter and the root view are both created in
 * initView, which the constructor calls. setOpenMode depends on that adapter, so it works only on
 * a constructed dialog.
 */
package com.galvonex.filemanager.ui.openmode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.ui.adapter.recyclerview.MultiItemTypeAdapter;
import com.galvonex.filemanager.bean.FEOModeData;
import com.galvonex.filemanager.ui.adapter.OpenModeAdapter;
import com.galvonex.res.module.AppResources;
import com.galvonex.ui.dialog.BaseDialog;

/**
 * Describe 文件打开方式弹窗
 */
public class OpenModeDialog extends BaseDialog{
    private OpenModeAdapter openModeAdapter;
    private View rootView;
    /**
     * Optional. When it is null, a tap still updates the highlight and dismisses the dialog.
     */
    private OnOpenModeListener listener;

    public OpenModeDialog(Activity context, int openMode) {
        super(context);
        initView(context,openMode);
    }

    public void setOnOpenModeListener(OnOpenModeListener listener){
        this.listener = listener;
    }

    private void initView(Activity context, int openMode){
        // The layout is inflated without a parent and becomes the dialog's content before any
        // child lookups, so both findViewById calls search this view.
        View view = LayoutInflater.from(context).inflate(AppResources.layout.layout_open_mode ,null);
        setContentView(view);
        rootView = view.findViewById(AppResources.id.rootWindowOpenMode);

        openModeAdapter = new OpenModeAdapter(context, FEOModeData.getDefaultOpenModeList());
        // Marks the starting mode before the adapter is attached, so the first bind already shows
        // it.
        openModeAdapter.setOpenMode(openMode);
        RecyclerView recyclerView = view.findViewById(AppResources.id.rvOpenMode);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(openModeAdapter);
        openModeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes the adapter's own data list, which holds the default open
                // modes.
                FEOModeData data = openModeAdapter.getDatas().get(position);
                // The highlight is updated and the listener is notified before dismiss runs. A
                // listener can therefore still read the dialog's state.
                setOpenMode(data.getOpenMode());
                if(listener != null){
                    listener.onOpenModeSelected(data);
                }
                dismiss();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }

    @Override
    protected View getRootLayout() {
        return rootView;
    }

    @Override
    protected void onPrepareShow() {

    }

    public void setOpenMode(int openMode){
        // notifyDataSetChanged rebinds every row, so the previous selection redraws along with the
        // new one.
        openModeAdapter.setOpenMode(openMode);
        openModeAdapter.notifyDataSetChanged();
    }

    public interface OnOpenModeListener{
        void onOpenModeSelected(FEOModeData openMode);
    }
}
