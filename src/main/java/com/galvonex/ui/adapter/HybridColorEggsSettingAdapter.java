/*
 * Edits a list of SettingEntity rows in place: each row shows an app id field, a load path field
 * and an enable switch, and user edits write straight back into the bound entity. Because
 * RecyclerView reuses holders, onBindViewHolder first detaches the listeners left by the previous
 * bind, then loads the entity's values, then attaches new listeners tied to the current entity.
 * The watchers map remembers which TextWatcher sits on which EditText so it can be removed on the
 * next bind. Deletion is reported to the caller through OnItemDeleteClickListener.
 */
package com.galvonex.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.SettingEntity;
import com.galvonex.ui.adapter.viewholder.HybridSettingViewHolder;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HybridColorEggsSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SettingEntity> settings;

    private OnItemDeleteClickListener onItemDeleteClickListener;

    /**
     * Keyed weakly by EditText, so an entry does not by itself keep a discarded view reachable.
     */
    private final Map<Object, TextWatcher> watchers = new WeakHashMap<>();

    /**
     * Records watcher as the current one for view, replacing any earlier entry, and returns it so
     * the call can be nested inside addTextChangedListener.
     */
    private TextWatcher track(Object view, TextWatcher watcher) {
        watchers.put(view, watcher);
        return watcher;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    public OnItemDeleteClickListener getOnItemDeleteClickListener() {
        return onItemDeleteClickListener;
    }

    public List<SettingEntity> getData() {
        return settings;
    }

    public void setData(List<SettingEntity> settings) {
        this.settings = settings;
    }

    protected boolean canEqual(Object other) {
        return other instanceof HybridColorEggsSettingAdapter;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HybridColorEggsSettingAdapter)) {
            return false;
        }
        HybridColorEggsSettingAdapter other = (HybridColorEggsSettingAdapter) o;
        // canEqual lets a subclass refuse equality with this class, which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        List<SettingEntity> thisData = getData();
        List<SettingEntity> otherData = other.getData();
        if (thisData == null ? otherData != null : !thisData.equals(otherData)) {
            return false;
        }
        OnItemDeleteClickListener thisListener = getOnItemDeleteClickListener();
        OnItemDeleteClickListener otherListener = other.getOnItemDeleteClickListener();
        if (thisListener == null ? otherListener != null : !thisListener.equals(otherListener)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<SettingEntity> data = getData();
        // With both fields null this gives (43 + 59) * 59 + 43 = 6061. Only the data list and
        // listener feed in, matching what equals compares.
        int result = (data == null ? 43 : data.hashCode()) + 59;
        OnItemDeleteClickListener listener = getOnItemDeleteClickListener();
        return result * 59 + (listener != null ? listener.hashCode() : 43);
    }

    @Override
    public String toString() {
        return "HybridColorEggsSettingAdapter(mData=" + getData()
                + ", mOnItemDeleteClick=" + getOnItemDeleteClickListener() + ")";
    }

    @Override public int getItemCount() {
        // A null list counts as empty. setData does not notify, so the caller must refresh the
        // view after replacing data.
        return null == settings ? 0 : settings.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SettingEntity settingEntity = settings.get(position);
        if (holder instanceof HybridSettingViewHolder) {
            HybridSettingViewHolder settingViewHolder = (HybridSettingViewHolder) holder;
            // Detach before setText; otherwise the watcher still bound to the previous entity
            // would receive the new text and overwrite that entity's value. On a first bind the
            // map has no entry and remove returns null.
            settingViewHolder.appIdEdit.removeTextChangedListener(watchers.remove(settingViewHolder.appIdEdit));
            settingViewHolder.appPathEdit.removeTextChangedListener(watchers.remove(settingViewHolder.appPathEdit));
            // Cleared for the same reason: setChecked below would otherwise flip the previous
            // entity's enable flag.
            settingViewHolder.selectBox.setOnCheckedChangeListener(null);
            settingViewHolder.appIdEdit.setText(settingEntity.getAppId());
            settingViewHolder.appPathEdit.setText(settingEntity.getLoadPath());
            settingViewHolder.selectBox.setChecked(settingEntity.isEnable());
            // 设置点击事件
            settingViewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (null != onItemDeleteClickListener) {
                        // Reports the position captured at this bind together with the entity.
                        onItemDeleteClickListener.onItemDeleteClick(position, settingEntity);
                    }
                }
            });
            settingViewHolder.selectBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settingEntity.setEnable(isChecked);
                        }
                    });
            settingViewHolder.appPathEdit.addTextChangedListener(track(settingViewHolder.appPathEdit, new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                        int after) {

                }

                @Override public void onTextChanged(CharSequence s, int start, int before,
                                                    int count) {

                }

                @Override public void afterTextChanged(Editable s) {
                    settingEntity.setLoadPath(null != s ? s.toString() : "");
                }
            }));
            settingViewHolder.appIdEdit.addTextChangedListener(track(settingViewHolder.appIdEdit, new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count,
                                                        int after) {

                }

                @Override public void onTextChanged(CharSequence s, int start, int before,
                                                    int count) {

                }

                @Override public void afterTextChanged(Editable s) {
                    // The app id is stored trimmed, while the load path above keeps its
                    // whitespace.
                    settingEntity.setAppId(null != s ? s.toString().trim() : "");
                }
            }));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the application context rather than the parent's.
        View view = LayoutInflater.from(MelvenixApplication.getContext())
                .inflate(R.layout.viewholder_hybrid_setting, parent, false);
        return new HybridSettingViewHolder(view);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(int position, SettingEntity entity);
    }
}
