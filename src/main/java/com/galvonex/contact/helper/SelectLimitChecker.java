/*
 * Checks a contact selection against maximum and minimum counts. When a limit is broken, it shows
 * a confirm dialog with the matching warning and returns true so the caller can refuse the action.
 * A limit of zero or less disables each check, and the shared instance is created lazily.
 */
package com.galvonex.contact.helper;

import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.List;

public class SelectLimitChecker {

    private static SelectLimitChecker instance;
    private SelectLimitChecker(){}

    public static SelectLimitChecker getInstance(){
        if(instance==null){
            synchronized (SelectLimitChecker.class){
                instance = new SelectLimitChecker();
            }
        }
        return instance;
    }

    /**
     * @param ctx 上下文
     * @param retFlag 最大可选数量
     * @param nowSelectedListDatas 当前已选中项
     * @param tempMaxSelected 额外选中的数量
     * @return 通过是否达到最大可选状态判断是否给出弹窗
     */
    public boolean warnSelectionLimit(Context ctx, int retFlag,
                                      List<PersonDetail> nowSelectedListDatas,
                                      String tempMaxSelected) {
        // Warns when the selection, the extra count in tempMaxSelected, or both together exceed
        // retFlag. For example, retFlag 5 with 3 selected and tempMaxSelected "3" gives 6 > 5, so
        // the dialog appears. A non-numeric tempMaxSelected makes Integer.parseInt throw
        // NumberFormatException to the caller.
        if (retFlag <= 0) {
            return false;
        }
        String msg;
        if (nowSelectedListDatas != null) {
            if (retFlag < nowSelectedListDatas.size()) {
                msg = ctx.getString(R.string.contact_max_selected_warning, retFlag);
                DialogUtils.showConfirmDialog(ctx, "", msg, ctx.getString(R.string.confirm), null);
                return true;
            }
            if (!TextUtils.isEmpty(tempMaxSelected)) {
                Integer temp = Integer.parseInt(tempMaxSelected);
                if (retFlag < nowSelectedListDatas.size() + temp) {
                    msg = ctx.getString(R.string.contact_max_selected_warning, retFlag);
                    DialogUtils.showConfirmDialog(ctx, "", msg, ctx.getString(R.string.confirm), null);
                    return true;
                }
            }
        }
        // This check also runs when the list is null, so the extra count alone is compared with
        // the limit.
        if (!TextUtils.isEmpty(tempMaxSelected)) {
            Integer temp = Integer.parseInt(tempMaxSelected);
            if (retFlag < temp) {
                msg = ctx.getString(R.string.contact_max_selected_warning, retFlag);
                DialogUtils.showConfirmDialog(ctx, "", msg, ctx.getString(R.string.confirm), null);
                return true;
            }
        }
        return false;
    }

    public boolean warnMaxSelected(Context ctx, int maxSelectedCount,
                                   List<PersonDetail> nowSelectedListDatas) {
        // Unlike warnSelectionLimit, this warns once the selection reaches the limit: with a limit
        // of 5, five selected people already show the dialog. A null or empty list never warns.
        if (maxSelectedCount <= 0) {
            return false;
        }
        if (nowSelectedListDatas == null || nowSelectedListDatas.isEmpty()) {
            return false;
        }
        if (maxSelectedCount > nowSelectedListDatas.size()) {
            return false;
        }
        String msg = ctx.getString(R.string.contact_max_selected_warning,
                maxSelectedCount);
        DialogUtils.showConfirmDialog(ctx, "", msg,
                ctx.getString(R.string.confirm), null);
        return true;
    }

    public boolean warnMinSelected(Context ctx, int minSelectedCount,
                                   List<PersonDetail> nowSelectedListDatas) {
        // Warns only for a non-empty selection below the minimum. With a minimum of 2, one
        // selected person warns, while none selected returns false.
        if (minSelectedCount <= 0) {
            return false;
        }
        if (nowSelectedListDatas == null || nowSelectedListDatas.isEmpty()) {
            return false;
        }
        if (minSelectedCount > nowSelectedListDatas.size()) {
            String msg = ctx.getString(R.string.contact_min_selected_warning, minSelectedCount);
            DialogUtils.showConfirmDialog(ctx, "", msg,
                    ctx.getString(R.string.confirm), null);
            return true;
        }
        return false;
    }
}
