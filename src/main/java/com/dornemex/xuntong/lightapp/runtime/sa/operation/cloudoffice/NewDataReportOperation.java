/*
 * Returns the current page's click and request timing figures, plus network type and app version,
 * as one JSON object. The report comes from the host through the ReportSource extra. NewDataReport
 * is a holder whose only public members are its setters, and it is read here through its private
 * fields.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.cloudoffice;

import com.melvenix.android.network.util.NetworkConvertUtil;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.BridgeOperation;
import com.galvonex.android.service.base.IProguard;
import com.galvonex.request.IProguardKeeper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDataReportOperation extends BridgeOperation<IProguard, NewDataReportOperation.ReportSource> {

    @Override
    protected void execute(IProguard params, ReportSource extra) {
        NewDataReport report = extra.getReport();
        // With no report available, the page gets a failure with an empty message.
        if (report == null) {
            callbackFail("");
            return;
        }
        String requestPoint = "";
        String clickPoint = "";
        JSONObject json = new JSONObject();
        try {
            // Both long values are sent as strings, so 1234 becomes "1234", while isHybrid stays a
            // JSON boolean.
            requestPoint = report.requestPoint + "";
            clickPoint = report.clickPoint + "";
            json.put("clickPoint", clickPoint);
            json.put("requestPoint", requestPoint);
            json.put("isHybrid", report.isHybrid);
            json.put("networkType", NetworkConvertUtil.getNetworkType(mActivity));
            json.put("yzjVersion", ResourceUtils.getVersionName());
        } catch (JSONException e) {
            // A put failure is only logged, and the fields added before it are still returned as a
            // success.
            e.printStackTrace();
        }
        callbackSuccess(json);
    }

    public interface ReportSource {
        NewDataReport getReport();
    }

    public static class NewDataReport implements IProguardKeeper {
        private long clickPoint;
        private boolean isHybrid;
        private long requestPoint;

        public void setClickPoint(long clickPoint) {
            this.clickPoint = clickPoint;
        }

        public void setHybrid(boolean hybrid) {
            isHybrid = hybrid;
        }

        public void setRequestPoint(long requestPoint) {
            this.requestPoint = requestPoint;
        }
    }
}
