/*
 * Contract for the title area of the forward screen. An implementation shows one forwarding
 * target, a list of persons or a list of targets, and each bind call takes a Context for resources
 * and image loading.
 */
package com.galvonex.im.forward.contract;

import android.content.Context;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.im.forward.ForwardTarget;

import java.util.List;

public interface ForwardTitleContract extends BaseForwardView {

    /**
     * 绑定单个目的地
     *
     * @param target 目的地
     */
    void bindSingleTarget(Context context,ForwardTarget target);

    /**
     * 绑定多个人
     */
    void bindPersons(Context context,List<PersonDetail> personDetails);

    /**
     * 绑定多个目的地
     *
     * @param targets 目的地列表
     */
    void bindTargets(Context context, List<ForwardTarget> targets);
}
