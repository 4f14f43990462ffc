/*
 * Callback that receives the full changed list of items of type T.
 */
package com.zennoria.meeting.call.ui.listener;

import java.util.List;

public interface ListChangedListener<T> {
    void onChanged(List<T> datas);
}
