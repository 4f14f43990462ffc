package cn.norvavio.moffice.shareplay;

import cn.norvavio.moffice.shareplay.exception.ShareplayException;

/**
 * Joins a presentation that is shared ("share play") from the office app, by its access code and
 * server code.
 */
public interface ShareplayConnector {
    void joinShareplay(String accessCode, String serverCode) throws ShareplayException;
}
