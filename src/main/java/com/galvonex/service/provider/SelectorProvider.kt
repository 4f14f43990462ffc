/*
 * Opens person, group-member, group and document pickers through Router and reports the choice to
 * a caller lambda. Results come back by two routes. selectPerson and selectGroup read the list
 * left in the shared ObjectHolder2 singleton once navigation returns. Group-member and document
 * picks use GroupPersonSelectCallback and FileSelectCallback instead. Every bundle key must match
 * what the target screen reads.
 */
package com.galvonex.service.provider

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.melvenix.android.util.ObjectHolder2
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.android.service.base.IYzjProvider
import com.galvonex.contact.domain.PersonContactUIInfo
import com.galvonex.framework.router.Router
import com.galvonex.service.ISelectorService

internal class SelectorProvider : ISelectorService, IYzjProvider<ISelectorService> {

    override fun getServiceName(): String = "selector"

    override fun newService(context: Context?): ISelectorService {
        return this
    }

    override fun applyOptions(context: Context?) {
        // do nothings
    }

    // the selected persons are handed back through ObjectHolder2
    private fun routeTo(activity: Activity, uri: String, bundle: Bundle,
                        callback: (details: MutableList<PersonDetail>) -> Unit) {
        // Clearing first stops a list left from an earlier pick from being delivered for this one.
        ObjectHolder2.getInstance().clear()
        // The navigate arguments are ignored; only a non-null list in the holder triggers the
        // callback.
        Router.build(activity, uri).withBundle(bundle).navigate { _, _ ->
            val list = ObjectHolder2.getInstance().data as List<PersonDetail>?
            if (list != null) {
                callback.invoke(list.toMutableList())
            }
            // Clearing afterwards releases the list, whether or not the callback ran.
            ObjectHolder2.getInstance().clear()
        }
    }

    override fun selectPerson(
            activity: Activity,
            choseWbUserIds: List<String>?,
            callback: (details: MutableList<PersonDetail>) -> Unit
    ) {
        // Int.MAX_VALUE leaves the selection count effectively unlimited.
        selectPerson(activity, choseWbUserIds, Int.MAX_VALUE, callback)
    }

    override fun selectPerson(
            activity: Activity, choseWbUserIds: List<String>?,
            maxSelectCount: Int,
            callback: (details: MutableList<PersonDetail>) -> Unit
    ) {
        // These flags are serialized into the bundle and shape what the person picker shows;
        // maxSelect carries the caller's limit.
        val personContactUIInfo = PersonContactUIInfo().apply {
            isShowHeaderCompanyRoleTags = false;
            isShowOrganizationView = true;
            isShowGroupView = true;
            isShowExtraFriendView = true;
            isFilterEmptyHeaderView = true;
            isShowSelectAll = true;
            maxSelect = maxSelectCount
        }
        val bundle = Bundle().apply {
            putSerializable("intent_personcontact_select_personcontactuiinfo", personContactUIInfo)
            putBoolean("intent_extra_extfriend", true)
            // Any list is copied into an ArrayList; null passes through.
            putStringArrayList("intent_extra_chosen_wbUserIds", choseWbUserIds?.let { ArrayList(it) })
            putBoolean("intent_is_org_hidden_mode", true)
        }
        // The selected persons come back through the holder, not through a result callback.
        routeTo(activity, "cloudhub://person/select/data/back", bundle, callback)
    }

    override fun selectGroupPerson(activity: Activity, groupId: String,
                                   maxSelectCount: Int, showSelectAll: Boolean,
                                   callback: (details: MutableList<PersonDetail>) -> Unit) {
        // Here the result is delivered by GroupPersonSelectCallback, which skips the lambda unless
        // the picker reports success.
        Bundle().apply {
            putString("groupId", groupId);
            putInt("maxSelectCount", maxSelectCount);
            putBoolean("showSelectAll", showSelectAll);
        }.also {
            Router.build(activity, "cloudhub://group_person/select/data/back")
                    .withBundle(it)
                    .navigate(GroupPersonSelectCallback(callback))
        }
    }

    override fun selectGroup(activity: Activity, maxSelectCount: Int,
                             callback: (details: MutableList<PersonDetail>) -> Unit) {
        val bundle = Bundle().apply {
            putInt("intent_maxselect_person_count", maxSelectCount);
            putBoolean("forward_multi_mode", true);
            putBoolean("from_select_groups_bridge", true);
            putString("group_select_chosen_classify_id", "5");
            putBoolean("group_select_enalbe_classify", false);
        }
        // Although this method selects groups, the callback receives PersonDetail items, read from
        // the holder in the same way as in selectPerson.
        routeTo(activity, "cloudhub://group/select/data/back", bundle, callback)
    }

    override fun selectDocumentation(activity: Activity,
                                     titleName: String,
                                     callback: (fileId: String, fileName: String?) -> Unit) {
        val bundle = Bundle()
        bundle.putString("titleName", titleName)
        bundle.putBoolean("pptShare", true)
        bundle.putBoolean("result_file_id", true)
        // FileSelectCallback reads the file id and name from the extras of the result Intent.
        Router.build(activity, "cloud://file/select/documentation/data/back")
                .withBundle(bundle)
                .navigate(FileSelectCallback(callback))
    }

}
