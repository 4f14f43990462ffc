/*
 * Plays the timing pattern once, because the repeat index is -1. It uses VibrationEffect on API 26
 * and up and the older pattern call below that, and it returns quietly when no vibrator service
 * exists.
 */
package com.galvonex.ext

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

fun Context.vibrate(timings: LongArray) {
    val vibrator = applicationContext.
    getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val vibrationEffect =
            VibrationEffect.createWaveform(timings, -1)
        vibrator.vibrate(vibrationEffect)
    } else {
        vibrator.vibrate(timings, -1)
    }
}
