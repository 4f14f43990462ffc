/*
 * A bottom dialog for picking a province, a city and, when fullCityList is true, a district from a
 * bundled JSON asset. The top row shows selectedPath, which holds the chosen levels followed by a
 * hint item. The content list shows currentItems, the entries of the level being browsed. Tapping
 * an entry that has children adds it to the path, caches the list it came from under its code in
 * cacheMap, and descends into its children. Tapping a path item shows that cached list again.
 * Reaching an entry without children shows the confirm button, which passes the names to the
 * OnConfirmListener.
 */
package com.galvonex.contact.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.contact.adapters.AddressSelectorContentAdapter;
import com.galvonex.contact.adapters.AddressSelectorTopAdapter;
import com.galvonex.contact.domain.AddressInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市区选择器对话框
 */
public class AddressSelectedPicker extends Dialog {

    /**
     * Set on each show() and used to size and position the dialog.
     */
    protected Window window;
    private Context context;
    private OnConfirmListener listener;

    private RecyclerView topRecyclerView;
    private RecyclerView contentRecyclerView;
    private TextView confirmButton;

    private AddressSelectorTopAdapter topAdapter;
    private AddressSelectorContentAdapter contentAdapter;

    // 全部的列表
    private List<AddressInfo> allItems;
    // 当前页 展示数据
    private List<AddressInfo> currentItems;
    // 选择的路径 List
    private List<AddressInfo> selectedPath;
    // 切换 Item 省市移动缓存
    private Map<String, List<AddressInfo>> cacheMap;

    //省
    private String mProvince;
    //市
    private String mCity;
    //区
    private String district;

    // 省市默认的 Code
    private final String DEFAULT_ID = "000000";
    /**
     * True loads city_all.json and makes a leaf tap set district; false loads city_simple.json and
     * makes a leaf tap set mCity. The one-argument constructor passes false.
     */
    private boolean fullCityList = true;//true 表示省市区联动；false表示省市联动

    public AddressSelectedPicker(Context context) {
        this(context, false);
    }

    public AddressSelectedPicker(Context context, boolean fullCityList) {
        super(context, R.style.address_picker_style);
        this.context = context;
        this.fullCityList = fullCityList;
    }

    /**
     * 初始化 Adapter 和 Data，选择路径一开始只添加 hint
     */
    private void initAdapters() {
        // Both adapters hold these same list instances, so later code must change them in place
        // with clear and addAll and then notify the adapters, never assign new lists.
        allItems = new ArrayList<>();
        currentItems = new ArrayList<>();
        selectedPath = new ArrayList<>();
        cacheMap = new HashMap<>();
        // The path starts with only the hint item, so the top row shows the prompt before anything
        // is chosen.
        selectedPath.add(createTopItem());
        topAdapter = new AddressSelectorTopAdapter(context, selectedPath);
        contentAdapter = new AddressSelectorContentAdapter(context, currentItems, selectedPath);
        topRecyclerView.setAdapter(topAdapter);
        contentRecyclerView.setAdapter(contentAdapter);
    }

    private void initViews() {
        topRecyclerView = findViewById(R.id.mSelectedRCV);
        contentRecyclerView = findViewById(R.id.mContentRCV);
        confirmButton = findViewById(R.id.dialog_top_confirm);

        LinearLayoutManager linearLayoutTopManager = new LinearLayoutManager(context);
        linearLayoutTopManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topRecyclerView.setLayoutManager(linearLayoutTopManager);

        LinearLayoutManager linearLayoutContentManager = new LinearLayoutManager(context);
        linearLayoutContentManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentRecyclerView.setLayoutManager(linearLayoutContentManager);
    }

    /**
     * content List 点击需要进行列表更新和 top 列表更新<p>
     * <p>
     * top 列表中点击只需要对 content 列表进行更新
     */
    private void bindListeners() {
        // content 内容点击时，头部变化
        contentAdapter.setItemClickListener(new AddressSelectorContentAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (currentItems != null && currentItems.size() > 0) {
                    // 选中的item
                    AddressInfo addressInfo = currentItems.get(position);
                    // 选中地址ITem
                    for (int i = 0; i < currentItems.size(); i++) {
                        // Items are compared by code, so only the entries that share the tapped
                        // code are checked and all the others are cleared.
                        if (currentItems.get(i).getCode().equals(addressInfo.getCode())) {
                            //  选中省、市Item
                            currentItems.get(i).setChecked(true);
                        } else {
                            //  没选中省、市Item
                            currentItems.get(i).setChecked(false);
                        }
                    }
                    // 点击 Item 是否有下一级
                    if (addressInfo.getChildren() != null && addressInfo.getChildren().size() > 0) {
                        // 还有下一级，隐藏确定按钮
                        confirmButton.setVisibility(View.GONE);
                        // 标识当前是否选择了省
                        if (TextUtils.isEmpty(addressInfo.getParentCode())) {// 选中省
                            // A province has no parent code, so picking one resets the path to
                            // province plus hint and drops the levels cached under the previous
                            // province.
                            selectedPath.clear();
                            selectedPath.add(addressInfo);
                            selectedPath.add(createTopItem());
                            cacheMap.clear();// 清空记录层级信息
                        } else if (!selectedPath.contains(addressInfo)) {// 选中城市
                            // A city replaces the path entry that has the same parent code, so
                            // picking another city in the same province swaps that level instead
                            // of adding a new one.
                            boolean isParent = false;
                            for (int i = 0; i < selectedPath.size(); i++) {
                                AddressInfo item = selectedPath.get(i); // 父级编码相同时，替换该层级的选中项
                                if (!TextUtils.isEmpty(item.getParentCode()) && !TextUtils.isEmpty(addressInfo.getParentCode())
                                        && item.getParentCode().equals(addressInfo.getParentCode())) {
                                    selectedPath.remove(i);
                                    selectedPath.add(i, addressInfo);
                                    isParent = true;
                                    break;
                                }
                            }
                            // Otherwise the city goes in just before the trailing hint, so a path
                            // of Province and hint becomes Province, City, hint.
                            if (!isParent && selectedPath.size() >= 2) {
                                // 插入到提示项之前
                                int lastPosition = selectedPath.size() - 1;
                                selectedPath.add(lastPosition, addressInfo);
                            }
                        }
                        // The list being left is copied before currentItems is cleared. This lets
                        // the cache keep its own entries under the tapped code, so tapping this
                        // item in the top row later shows its sibling level again.
                        List<AddressInfo> parentAddr = new ArrayList<>();
                        parentAddr.addAll(currentItems);
                        cacheMap.put(addressInfo.getCode(), parentAddr);
                        // 子列表数据
                        currentItems.clear();
                        currentItems.addAll(addressInfo.getChildren());

                        // 对选中的省市区县进行标识
                        if (selectedPath != null && selectedPath.size() > 0) {// 先全部置为未选中
                            for (int i = 0; i < selectedPath.size(); i++) {
                                selectedPath.get(i).setChecked(false);
                            }
                            selectedPath.get(selectedPath.size() - 1).setChecked(true);
                        }
                        topAdapter.notifyDataSetChanged();
                        contentAdapter.notifyDataSetChanged();
                    } else {// 没有子列表
                        // 区县
                        if (fullCityList) {
                            district = addressInfo.getName();
                        } else {
                            mCity = addressInfo.getName();
                        }
                        topAdapter.notifyDataSetChanged();
                        contentAdapter.notifyDataSetChanged();
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        topAdapter.setItemClickListener(new AddressSelectorTopAdapter.TopItemClickListener() {
            @Override // top list  点击  对应也需要修改 content 中的 data
            public void onItemClick(int position) {
                if (selectedPath != null && selectedPath.size() > 0) {
                    AddressInfo mAddress = selectedPath.get(position);
                    // The hint item has no cached list, so taps on it are ignored.
                    if (mAddress != null && mAddress.getCode().equals(DEFAULT_ID)) {
                        return;
                    }
                    String code = mAddress.getCode();// 查找对应item中的集合
                    // If nothing is cached for this code, the content list stays as it is and only
                    // the highlight in the top row moves.
                    List<AddressInfo> itemList = cacheMap.get(code);
                    if (itemList != null) {
                        List<AddressInfo> mList = new ArrayList<>();
                        mList.addAll(itemList);
                        currentItems.clear();
                        currentItems.addAll(mList);
                        contentAdapter.notifyDataSetChanged();
                    }
                    // 对选中的省市区县进行标识
                    if (selectedPath != null && selectedPath.size() > 0) {// 先全部置为未选中
                        for (int i = 0; i < selectedPath.size(); i++) {
                            selectedPath.get(i).setChecked(false);
                        }
                        selectedPath.get(position).setChecked(true);
                    }
                    topAdapter.notifyDataSetChanged();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming needs at least one real level plus the hint. With fullCityList, the
                // province and city come from path slots 0 and 1 and the district from the leaf
                // tap. Otherwise the district is cleared and the city comes from the leaf tap.
                if (listener != null
                        && selectedPath != null
                        && selectedPath.size() >= 2) {
                    mProvince = selectedPath.get(0).getName();
                    if (fullCityList) {
                        mCity = selectedPath.get(1).getName();
                    } else {
                        district = "";
                    }
                    listener.onConfirm(mProvince, mCity, district);
                }
            }
        });
    }

    private void loadCityData() {
        // Any failure while reading or parsing the asset is swallowed, which leaves the content
        // list empty or only partly filled.
        try {
            String jsonCityPath = "city_simple.json";
            if (fullCityList) {
                jsonCityPath = "city_all.json";
            }
            AssetManager assetManager = context.getAssets();
            InputStream input_city = assetManager.open(jsonCityPath);
            String city = toString(input_city, "utf-8");
            if (!TextUtils.isEmpty(city)) {
                JSONArray jsArray = new JSONArray(city);
                if (jsArray.length() > 0) {
                    for (int i = 0; i < jsArray.length(); i++) {
                        JSONObject jsonObject = jsArray.optJSONObject(i);
                        AddressInfo addressInfo = new AddressInfo(jsonObject);
                        currentItems.add(addressInfo);
                    }
                }
                // allItems keeps a copy of the top-level list; this is the only place that fills
                // it.
                allItems.addAll(currentItems);
                contentAdapter.notifyDataSetChanged();
            }
        } catch (Exception ignored) {
        }
    }

    // 顶部显示的提示项
    private AddressInfo createTopItem() {
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.setCode(DEFAULT_ID);
        // The empty parent code keeps the hint from ever matching in the city-replacement loop,
        // and the DEFAULT_ID code lets the top-row listener ignore taps on it.
        addressInfo.setName(context.getString(R.string.contact_address_picker_top_hint));
        addressInfo.setParentCode("");
        return addressInfo;
    }

    /**
     * Reads the stream line by line and adds a newline after each line. On an IOException it
     * returns whatever was read up to that point.
     */
    private String toString(InputStream is, String e) {
        StringBuffer sb = new StringBuffer();

        try {
            BufferedReader raf = new BufferedReader(new InputStreamReader(is, e));

            String line;
            while ((line = raf.readLine()) != null) {
                sb.append(line).append("\n");
            }

            raf.close();
            is.close();
        } catch (IOException eq) {
            ;
        }

        return sb.toString();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the cached levels are dropped here; selectedPath and currentItems keep their state
        // for the next show.
        cacheMap.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_selected_picker_main);
        // The order matters: the views must exist before the adapters are attached, the adapters
        // must exist before listeners are set on them, and the content adapter must exist before
        // the data load notifies it.
        initViews();
        initAdapters();
        bindListeners();
        loadCityData();
    }

    @Override
    public void show() {
        super.show();
        window = getWindow();
        // This runs after super.show() so the window exists. The window is placed at the bottom at
        // full width with 60% of the display height, so a 1920 px display gives 1152 px.
        window.setWindowAnimations(R.style.dialog_bottom);
        window.setGravity(Gravity.BOTTOM);
        WindowManager manager = window.getWindowManager();
        WindowManager.LayoutParams params = window.getAttributes();
        double height = manager.getDefaultDisplay().getHeight() * 0.6;
        params.height = (int) height;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * Receives the province, city and district names; district is an empty string when
     * fullCityList is false.
     */
    public interface OnConfirmListener {
        void onConfirm(String province, String city, String district);
    }
}
