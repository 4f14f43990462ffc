package com.dornemex.xuntong.lightapp.runtime.sa.operation.speech;

/**
 * One recognition result: the latest piece, whether it is the last, and all text so far.
 */
class RecognizeResult {
    final String result;
    final boolean isLast;
    final String allResult;

    RecognizeResult(String result, boolean isLast, String allResult) {
        this.result = result;
        this.isLast = isLast;
        this.allResult = allResult;
    }
}
