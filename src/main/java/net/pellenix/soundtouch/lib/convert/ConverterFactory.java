/*
 * Maps a mode number to a converter: 7 gives a PcmConverter for AMR input, 8 a WavConverter, and
 * any other value null.
 */
package net.pellenix.soundtouch.lib.convert;

import net.pellenix.soundtouch.lib.SoundTouch;

public class ConverterFactory {
    // mode is the value of SoundTouchConfig.getMode()
    public static AudioConverter createConverter(int mode, SoundTouch soundTouch) {
        switch (mode) {
            case 7:
                return new PcmConverter(soundTouch);
            case 8:
                return new WavConverter(soundTouch);
            default:
                return null;
        }
    }
}
