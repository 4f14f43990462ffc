/*
 * Loads the hybrid settings list from JSON in AppPrefs. Rows can be added as blank entries or
 * deleted through the adapter. The whole list is written back as JSON each time the screen pauses.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.SettingEntity;
import com.galvonex.ui.adapter.HybridColorEggsSettingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Developer settings of hybrid apps: for each app id, another load path and whether it is on.
 * The rows are kept as JSON under "hybrid_color_eggs_settings" when the screen is left.
 */
public class HybridColorEggsActivity extends SwipeBackActivity {
    private static final String KEY_SETTINGS = "hybrid_color_eggs_settings";
    private final HybridColorEggsSettingAdapter adapter = new HybridColorEggsSettingAdapter();
    /**
     * The same list object is shared with the adapter, so adds and deletes made here show after
     * notifyDataSetChanged.
     */
    private List<SettingEntity> settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hybrid_color_eggs);
        initActionBar(this);
        mTitleBar.setTopTitle(R.string.hybrid_setting);
        // The "[]" default gives an empty list on first use. A stored "null" makes Gson return
        // null, which is handled below.
        settings = new Gson().fromJson(AppPrefs.getInstance().getString(KEY_SETTINGS, "[]"),
                new TypeToken<List<SettingEntity>>() {
                }.getType());
        if (settings == null) {
            settings = new ArrayList<>();
        }
        adapter.setData(settings);
        adapter.setOnItemDeleteClickListener(new HybridColorEggsSettingAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position, SettingEntity entity) {
                // Removes by the entity itself rather than by position, so the first equal entry
                // is the one removed.
                settings.remove(entity);
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerView list = findViewById(R.id.rv_hybrid_settings);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.tv_hybrid_setting_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The blank entity is appended and saved on the next pause like any other row.
                settings.add(new SettingEntity());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause also keeps the edits when the screen is only covered or the app is
        // later stopped.
        AppPrefs.getInstance().putString(KEY_SETTINGS, new Gson().toJson(settings));
    }
}
