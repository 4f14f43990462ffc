/*
 * Receives either a full search result or a failure code with a message.
 */
package com.galvonex.chatfile.callback;

import com.galvonex.chatfile.data.response.GFSearchResult;

/**
 * 描述：定义群空间文件搜索结果回调
 */
public interface SearchResultCallback {

    void onSearchResult(GFSearchResult gfSearchResult);

    void onSearchFailed(int code, String msg);

}
