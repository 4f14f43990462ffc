/*
 * A dialog built on KdBaseDialog that lists candidate light apps, each row showing an icon and a
 * name, with a cancel button. Data and the click listener may be given before or after the dialog
 * is created. setData fills the dialog's own list, which the adapter reads directly. The click
 * listener is kept in a field and applied to the list view once that view exists.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.message.openapi.operation.params.GetActionUnderTakerParams;
import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.KdBaseDialog;
import com.melvenix.android.image.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择由哪个轻应用承接一个操作：底部弹出的应用列表（图标和名称），行的顺序即 setData 给的顺序，
 * 点中的位置经 setOnItemClickListener 交回。
 */
public class LightAppActionDialog extends KdBaseDialog {

    /**
     * The dialog's own copy of the rows: setData replaces its contents and never keeps the
     * caller's list.
     */
    private final List<GetActionUnderTakerParams.UnderTaker> undertakers = new ArrayList<>();
    private final UndertakerAdapter adapter = new UndertakerAdapter();
    private AdapterView.OnItemClickListener itemClickListener;
    private ListView listView;

    public LightAppActionDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lightapp_action);
        listView = (ListView) findViewById(R.id.lightapp_action_list);
        listView.setAdapter(adapter);
        // Applies a listener that was set before onCreate; one set later goes straight to the list
        // view through setOnItemClickListener.
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.lightapp_action_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel dismisses the dialog as a cancellation, so any cancel listener set on it
                // is called.
                cancel();
            }
        });
    }

    public void setData(List<GetActionUnderTakerParams.UnderTaker> data) {
        undertakers.clear();
        // A null list leaves the dialog empty instead of failing.
        if (data != null) {
            undertakers.addAll(data);
        }
        // This may be called before onCreate, because the adapter exists from construction; the
        // rows appear once the adapter is attached to the list.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    private class UndertakerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return undertakers.size();
        }

        @Override
        public GetActionUnderTakerParams.UnderTaker getItem(int position) {
            return undertakers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so the id passed to the click listener equals the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and its name and icon are set again on every
            // call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_lightapp_action_item, parent, false);
            }
            GetActionUnderTakerParams.UnderTaker undertaker = getItem(position);
            ((TextView) convertView.findViewById(R.id.lightapp_action_item_name)).setText(undertaker.name);
            ImageLoaderUtils.displayImage(parent.getContext(), undertaker.icon,
                    (ImageView) convertView.findViewById(R.id.lightapp_action_item_icon), R.drawable.app_img_app_normal);
            return convertView;
        }
    }
}
