/*
 * An annotation span over text made of a start offset, a length, a type, a data string and an
 * optional image width and height. Parceling writes and reads the six fields in one fixed order.
 * compareTo orders blocks by start. toJSONObject includes w and h only when both are positive.
 */
package com.galvonex.im;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标注信息bean
 *
 */
public class MarkBlock implements Parcelable, Comparable {

    /**
     * Android uses this Creator to rebuild MarkBlock instances and arrays from a Parcel.
     */
    public static final Creator<MarkBlock> CREATOR = new Creator<MarkBlock>() {
        @Override
        public MarkBlock createFromParcel(Parcel in) {
            return new MarkBlock(in);
        }

        @Override
        public MarkBlock[] newArray(int size) {
            return new MarkBlock[size];
        }
    };
    /**
     * start : 标注起始
     * length : 从起始算起的长度
     */
    private int start;
    private int length;
    private String type;
    private String data;
    // image param
    private int w;
    private int h;

    public MarkBlock() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: start, length, type, data, w, h. Any
     * mismatch shifts every later field.
     */
    protected MarkBlock(Parcel in) {
        start = in.readInt();
        length = in.readInt();
        type = in.readString();
        data = in.readString();
        w = in.readInt();
        h = in.readInt();
    }

    public int compareByStart(MarkBlock another) {
        // Ascending by start. For example, start 3 against start 10 gives -7, so the first block
        // sorts earlier.
        return this.start - another.start;
    }

    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing with a non-MarkBlock throws ClassCastException.
        return compareByStart((MarkBlock) another);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public int getH() {
        return h;
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    public String getType() {
        return type;
    }

    public int getW() {
        return w;
    }

    /*
        Setter
     */

    public void setStart(int start) {
        this.start = start;
    }

    public void setWidth(int w) {
        this.w = w;
    }

    public void setHeight(int h) {
        this.h = h;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("start", start);
            object.put("length", length);
            object.put("type", type);
            object.put("data", data);
            // With w 100 and h 0, neither key is written.
            if (w > 0 && h > 0) {
                object.put("w", w);
                object.put("h", h);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        // w and h are left out of this text.
        return "MarkBlock{" +
                "start=" + start +
                ", length=" + length +
                ", type='" + type + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeInt(start);
        dest.writeInt(length);
        dest.writeString(type);
        dest.writeString(data);
        dest.writeInt(w);
        dest.writeInt(h);
    }
}
