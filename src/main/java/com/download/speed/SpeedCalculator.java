/*
 * Reports whether progress, rounded to whole percent, has risen since the previous call; the last
 * percent is kept between calls.
 */
package com.download.speed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SpeedCalculator {
    
    private double lastPercent = 0;
    public boolean isProgressIncreased(long donePos, long totalSize) {
        double percent = donePos * 1.0 / totalSize;
        //百分比有可能在未完成时就显示为100%
        //double 保留小数点后2位
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        percent = Double.parseDouble(df.format(percent)) * 100;
        // For example, 9996 of 10000 rounds to 100, so an unfinished download is held at 99.
        if (percent >= 100 && donePos < totalSize) {
            percent = 99;
        }
        double lastPercent = this.lastPercent;
        this.lastPercent = percent;
        return !(percent <= lastPercent);
    }

}
