package com.galvonex.search.base;

import android.text.TextWatcher;

/**
 * 搜索输入监听器，input watcher的周期为
 * beforeTextChanged ——> onTextChanged ——> afterTextChanged
 */
public interface SearchInputWatcher extends TextWatcher {

    /**
     * 关键词匹配搜索
     * @param keyword  搜索关键词
     */
    void search(String keyword);

    /**
     * 类型选择
     * @param queryType 类型
     */
    void onTypeSelected(int queryType);

    /**
     * 是否只本地搜索
     * @return 是、否
     */
    boolean isLocalOnly();

}
