/*
 * Carries a group-relate outcome: the success count and the people shown as failed.
 */
package com.zennoria.meeting.call.ui.social

import com.dornemex.eas.eclite.model.PersonDetail

data class RelateGroupResult(
        val relateSuccessCount: Int,
        val relateErrorList: List<PersonDetail>
)
