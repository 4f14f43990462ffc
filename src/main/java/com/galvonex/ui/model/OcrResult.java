/*
 * Maps an OCR result from JSON with Gson. The short keys become the word lines, the serial number,
 * the result type and the ranges. getText flattens every word of every line into one string.
 */
package com.galvonex.ui.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OcrResult {
    @SerializedName("ws")
    private List<LineItem> words;
    @SerializedName("sn")
    private int serialNumber;
    /** "apd" when this result appends to the earlier ones, "rpl" when it replaces the range rg. */
    @SerializedName("pgs")
    private String resultType;
    @SerializedName("rg")
    private List<Integer> ranges;

    public List<Integer> getRanges() {
        return ranges;
    }

    public String getResultType() {
        return resultType;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Lines are walked in order, then each line's word list, and the text is joined with no
     * separators. For example, lines [["ab","c"],["d"]] give "abcd".
     */
    public String getText() {
        StringBuilder stringBuilder = new StringBuilder();
        for (LineItem lineItem : words) {
            for (LineItem.WordItem wordItem : lineItem.words) {
                stringBuilder.append(wordItem.text);
            }
        }
        return stringBuilder.toString();
    }

    private static class LineItem {
        @SerializedName("cw")
        private List<WordItem> words;

        private static class WordItem {
            @SerializedName("w")
            String text;
        }
    }
}
