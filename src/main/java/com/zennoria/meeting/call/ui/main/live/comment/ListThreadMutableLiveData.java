/*
 * A final generic ThreadMutableLiveData subclass that adds two private element lists, list and
 * pendingList, each starting empty.
 */
package com.zennoria.meeting.call.ui.main.live.comment;

import com.galvonex.livedata.ThreadMutableLiveData;

import java.util.ArrayList;
import java.util.List;

public final class ListThreadMutableLiveData<T> extends ThreadMutableLiveData<T>  {
    private final List<T> list = new ArrayList<>();
    private final List<T> pendingList = new ArrayList<>();


}
