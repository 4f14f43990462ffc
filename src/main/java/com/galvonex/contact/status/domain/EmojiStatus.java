/*
 * Holds an emoji string and a duration in minutes; both change only through the setters, and the
 * duration reads 0 until set.
 */
package com.galvonex.contact.status.domain;

/**
 * emjio状态
 */

public class EmojiStatus {
    private String emoji;
    private int durationMinutes;

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }
}
