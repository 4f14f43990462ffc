/*
 * Contract for looking up person details. The execute methods return their result directly, and
 * needRetry is passed through to the implementation. The enqueue methods return nothing and hand
 * their result to a Kotlin Function1 callback instead. Callers pick the form that fits their
 * thread.
 */
package com.galvonex.service;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.IYzjService;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface IPersonService extends IYzjService {
    String NAME = "person";

    PersonCompanion Companion = PersonCompanion.instance;

    /**
     * @param id 人员Id。
     */
    PersonDetail executeDetail(String id, boolean needRetry);

    /**
     * @param ids 人员Id列表。
     */
    List<PersonDetail> executeDetails(List<String> ids, boolean needRetry);

    /**
     * @param id 人员Id。
     */
    void enqueueDetail(String id, Function1<? super PersonDetail, Unit> callback);

    /**
     * Delivers the user id list for the given company through the callback rather than as a return
     * value.
     */
    void enqueueUserIds(String company, Function1<? super List<String>, Unit> callback);

    final class PersonCompanion {

        private PersonCompanion() {
        }

        static final PersonCompanion instance = new PersonCompanion();
    }
}
