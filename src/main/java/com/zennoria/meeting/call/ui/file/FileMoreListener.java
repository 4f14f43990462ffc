/*
 * Callback invoked with the file model whose more action was clicked.
 */
package com.zennoria.meeting.call.ui.file;

public interface FileMoreListener {

    void onClickMore(ShareFileCtoModel fileCtoModel);

}
