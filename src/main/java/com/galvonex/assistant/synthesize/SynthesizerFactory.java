/*
 * Every call constructs a new iFlytek-backed synthesizer, so each caller owns a separate engine
 * instance.
 */
package com.galvonex.assistant.synthesize;

import android.content.Context;

import com.galvonex.assistant.synthesize.iflytek.IFlyTekSynthesizeManager;

public class SynthesizerFactory {
    public static Synthesizer create(Context context) {
        return new IFlyTekSynthesizeManager(context);
    }
}
