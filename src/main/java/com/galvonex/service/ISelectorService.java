package com.galvonex.service;

import android.app.Activity;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.IYzjService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface ISelectorService extends IYzjService {

    /**
     * Key under which this service is registered and looked up.
     */
    String NAME = "selector";

    /**
     * Shared companion holder. The private constructor keeps it a single instance.
     */
    SelectorCompanion Companion = SelectorCompanion.instance;

    /**
     * 选择多个用户。
     * @param context 容器
     *
     * @param initIds 初始化人员。
     *
     * @param limit 可选择人员上限。
     */
    void selectPerson(
            Activity context, List<String> initIds,
            int limit, Function1<? super List<PersonDetail>, Unit> callback);

    /**
     * 选择多个用户。
     * @param context 容器
     *
     * @param initIds 初始化人员。
     */
    void selectPerson(Activity context, List<String> initIds, Function1<? super List<PersonDetail>, Unit> callback);

    /**
     * 选择多个群组人员。
     * @param context 容器
     *
     * @param limit 可选择人员上限。
     */
    void selectGroup(Activity context, int limit, Function1<? super List<PersonDetail>, Unit> callback);

    /**
     * 选择群组人员。
     * @param context 容器
     *
     * @param groupId 群组ID。
     *
     * @param canSelectMe 是否可以选择自身。
     */
    void selectGroupPerson(Activity context, String groupId, int limit, boolean canSelectMe, Function1<? super List<PersonDetail>, Unit> callback);

    /**
     * 选择文件。
     * @param context 容器
     */
    void selectDocumentation(Activity context, String title, Function2<? super String, ? super String, Unit> callback);

    /**
     * The private constructor leaves the static instance as the only object of this class.
     */
    final class SelectorCompanion {
        private SelectorCompanion() {}
        static final SelectorCompanion instance = new SelectorCompanion();
    }
}
