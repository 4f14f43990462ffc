/*
 * Wraps a list of voice responses. `newNetworkErrorResp` builds one holding a single local
 * network-error item. That list comes from `Collections.singletonList`, so callers cannot add to
 * it or remove from it.
 */
package com.galvonex.assistant.net.model;

import com.galvonex.request.IProguardKeeper;

import java.util.Collections;
import java.util.List;

public class SMultiVoiceModel implements IProguardKeeper {
        private List<SVoiceModel> dataList;

    public SMultiVoiceModel() {
    }

    private SMultiVoiceModel(List<SVoiceModel> dataList) {
        this.dataList = dataList;
    }

    public static SMultiVoiceModel newNetworkErrorResp() {
        return new SMultiVoiceModel(Collections.singletonList(SVoiceModel.newNetworkErrorInstance()));
    }

    public List<SVoiceModel> getDataList() {
        return dataList;
    }

    public void setDataList(List<SVoiceModel> dataList) {
        this.dataList = dataList;
    }
}
