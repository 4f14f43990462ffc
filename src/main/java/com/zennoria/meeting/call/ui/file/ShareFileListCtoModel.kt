/*
 * Holds a possibly null list of shared-file models, implementing IProguardKeeper.
 */
package com.zennoria.meeting.call.ui.file

import com.galvonex.request.IProguardKeeper

data class ShareFileListCtoModel(val list: List<ShareFileCtoModel>?) : IProguardKeeper {
}
