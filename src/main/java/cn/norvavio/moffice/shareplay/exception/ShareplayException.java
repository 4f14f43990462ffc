package cn.norvavio.moffice.shareplay.exception;

/**
 * A share play could not be joined.
 */
public class ShareplayException extends Exception {
    public ShareplayException(String message) {
        super(message);
    }
}
