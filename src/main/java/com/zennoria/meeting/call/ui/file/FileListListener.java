/*
 * Callback that receives the updated list of shared file models.
 */
package com.zennoria.meeting.call.ui.file;

import java.util.List;

public interface FileListListener {

    void onChanged(List<ShareFileCtoModel> models);

}
