/*
 * Builds the meeting banner tip from the user's room list. Each room returned by MeetingRequestApi
 * gets its creator's person details and is wrapped as a list item. The first room is also wrapped
 * as the banner item.
 */
package com.zennoria.meeting.call.delegate

import com.galvonex.android.service.base.ServiceLocator
import com.galvonex.meeting.common.init.IMeetingBannerTipDelegate
import com.galvonex.meeting.common.init.MeetingBannerTip
import com.galvonex.meeting.common.list.AbsMeetingItem
import com.galvonex.service.IPersonService
import com.zennoria.meeting.call.request.MeetingRequestApi
import com.zennoria.meeting.call.request.RoomModel
import com.zennoria.meeting.call.unify.NewMeetingItem
import com.zennoria.meeting.call.unify.RoomBannerItem

class CallBannerTipDelegate : IMeetingBannerTipDelegate {

    /**
     * Resolved once, when the delegate is created, and reused for every room's creator lookup.
     */
    private val iPersonService: IPersonService = ServiceLocator.getInstance().getService("person") as IPersonService

    override fun getBannerTag(): String {
        return CallBannerTipDelegate::class.java.simpleName
    }

    override fun parseBannerTip(): MeetingBannerTip {
        // A null result stops here with an error tip; an empty list continues and yields no banner
        // item and an empty room list.
        val result = MeetingRequestApi.getMyRoomList().getResult() as List<RoomModel>?
            ?: return MeetingBannerTip.createError()
        val otherRoomList: List<AbsMeetingItem> = result.map {
            // Details are attached before wrapping, so each NewMeetingItem receives the model with
            // its person details already set.
            it.setPersonDetail(iPersonService.executeDetail(it.creatorUserId, false))
            NewMeetingItem(it)
        }
        // The first room shows up both as the banner and inside otherRoomList, because the map
        // above covers every room.
        return MeetingBannerTip(result.firstOrNull()?.let { RoomBannerItem(it) }, otherRoomList)
    }
}
