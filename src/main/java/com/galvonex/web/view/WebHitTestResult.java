/*
 * Immutable pair of a hit-test type and an extra string, built through of or empty; empty gives
 * type 0 and a null extra. The nested interface exposes a view's current result.
 */
package com.galvonex.web.view;

public class WebHitTestResult {
    private int type = 0;
    private String extra;

    private WebHitTestResult() {
    }

    private WebHitTestResult(int type, String extra) {
        this.type = type;
        this.extra = extra;
    }

    public static WebHitTestResult of(int type, String extra) {
        return new WebHitTestResult(type, extra);
    }

    public static WebHitTestResult empty() {
        return new WebHitTestResult();
    }

    public String getExtra() {
        return extra;
    }

    public int getType() {
        return type;
    }

    public interface HitTestResultAware {
        WebHitTestResult getWebHitTestResult();
    }
}
