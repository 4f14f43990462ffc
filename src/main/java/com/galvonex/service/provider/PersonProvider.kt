/*
 * Answers person-detail lookups from the local person cache. People missing from the cache are
 * pulled in with ActivityIntentTools.fetchPersonsByIds, and the cache is then read again. Ids for
 * outer contacts carry the OUTER_ENDING suffix, so each lookup adds or strips it depending on
 * which cache query runs. The enqueue methods work asynchronously instead, through
 * PersonDetailLoader or a network request.
 */
package com.galvonex.service.provider

import android.content.Context
import com.melvenix.android.config.AppConfig
import com.melvenix.android.dao.PersonCacheHelper
import com.melvenix.android.util.ActivityIntentTools
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.android.service.base.IYzjProvider
import com.galvonex.contact.helper.PersonDetailLoader
import com.galvonex.contact.personselected.compensate.OidToPersonsRequest
import com.galvonex.app.context.AppConstants
import com.galvonex.networksdk.network.NetworkManager
import com.galvonex.service.IPersonService
import org.apache.commons.collections.CollectionUtils
import java.util.LinkedList

internal class PersonProvider : IPersonService, IYzjProvider<IPersonService> {

    override fun getServiceName(): String = "person"

    override fun newService(context: Context?): IPersonService = this

    override fun applyOptions(context: Context?) {
        // do nothings
    }

    private fun getOutDetails(wbUserIds: List<String>) = PersonCacheHelper.getInstance().queryActiveByIds(wbUserIds, true)

    private fun syncPersonIntoDB(openId: String) {
        val ids = LinkedList<String>()
        // Only the suffixed form of openId is synced.
        ids.add("$openId${AppConfig.OUTER_ENDING}")
        syncPersonIntoDB(ids)
    }

    private fun syncPersonIntoDB(ids: List<String>) {
        ActivityIntentTools.fetchPersonsByIds(ids)
    }

    override fun executeDetail(userId: String, cacheOnly: Boolean): PersonDetail? {
        // cacheOnly never triggers a sync, so a cache miss returns null.
        if (cacheOnly) return getPersonDetailFromCache(userId)
        val detailCache = getPersonDetailFromCache(userId)
        return if (detailCache == null) {
            syncPersonIntoDB(userId)
            // After syncing, only the suffixed id is read back.
            PersonCacheHelper.getInstance().getPersonDetail("$userId${AppConstants.OUTER_ENDING}")
        } else{
            detailCache
        }
    }

    private fun getPersonDetailFromCache(openId: String): PersonDetail? {
        // A bare or a suffixed openId reduces to the same wbUserId, so both forms find the same
        // entry.
        val wbUserId = openId.removeSuffix(AppConstants.OUTER_ENDING)
        return (PersonCacheHelper.getInstance().getXtByWbUserId(wbUserId)
                ?: PersonCacheHelper.getInstance().getPersonDetail("${wbUserId}${AppConstants.OUTER_ENDING}"))
    }

    override fun executeDetails(userIds: List<String>, cacheOnly: Boolean): List<PersonDetail> {
        if (CollectionUtils.isEmpty(userIds)) {
            return ArrayList<PersonDetail>()
        }
        val tempDetails: MutableList<PersonDetail> = PersonCacheHelper.getInstance().queryByWbUserIds(userIds, false, true)
                ?: ArrayList<PersonDetail>()
        // Equal counts are taken to mean every id was found, and the list is returned exactly as
        // the query gave it.
        if (tempDetails.size == userIds.size)
            return tempDetails

        val ids = LinkedList<String>()
        val remanentIds = userIds.toMutableList()
        for (detail in tempDetails) {
            // remove drops one occurrence for each found person, leaving the ids not yet resolved.
            remanentIds.remove(detail.wbUserId)
        }
        for (id in remanentIds) {
            ids.add("$id${AppConfig.OUTER_ENDING}")
        }
        // Example: for [a, b, c] with only a cached, the suffixed ids for b and c are queried
        // here; if b is found, only the suffixed id for c remains.
        getOutDetails(ids)?.apply {
            tempDetails.addAll(this)
            if (this.size == ids.size) return tempDetails
            for (detail in this) {
                ids.remove(detail.id)
            }
        }

        // With cacheOnly the partly filled list is returned without a sync.
        if (cacheOnly) return tempDetails
        syncPersonIntoDB(ids)
        val personDetails: List<PersonDetail>? = getOutDetails(ids)
        if (personDetails != null) {
            tempDetails.addAll(personDetails)
        }
        // Results come in this order: plain cache hits, then suffixed hits, then people found
        // after the sync.
        return tempDetails
    }

    override fun enqueueDetail(userId: String, callback: (detail: PersonDetail) -> Unit) {
        // A null detail means the callback is never invoked.
        PersonDetailLoader().loadPersonDetail(userId) { detail ->
            detail?.apply(callback)
        }
    }

    override fun enqueueUserIds(openIds: String, callback: (ids: List<String>) -> Unit) {
        val request = OidToPersonsRequest(PersonIdsCallback(callback))
        request.setParams(openIds)
        NetworkManager.getInstance().enqueue(request)
    }

}
