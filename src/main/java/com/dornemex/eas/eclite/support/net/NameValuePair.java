/*
 * Holds one name/value string pair that is used as a request parameter or header, and offers a
 * chained builder for arrays of such pairs. NameValuePair.of starts a ParamsBuilder with one pair.
 * The add calls and their of-aliases then append pairs in call order, with ints and booleans
 * turned to text by String.valueOf. toArray copies the list out. Duplicate names are kept as
 * separate entries and are not merged.
 */
package com.dornemex.eas.eclite.support.net;

import java.util.ArrayList;

/**
 * 网络请求键值对，主要用于设置、读取请求参数<br>
 */
public class NameValuePair {

    // 空参数
    public static NameValuePair[] EMPTY = {};

    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static ParamsBuilder of(String name, String value) {
        return new ParamsBuilder().add(name, value);
    }

    @Override
    public String toString() {
        return name + ":" + value;
    }

    public static class ParamsBuilder {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        public ParamsBuilder addBoolean(String name, boolean value) {
            params.add(new NameValuePair(name, String.valueOf(value)));
            return this;
        }
        public ParamsBuilder addInt(String name, int value) {
            params.add(new NameValuePair(name, String.valueOf(value)));
            return this;
        }
        
        public ParamsBuilder of(String name, String value) {
            return add(name, value);
        }

        public ParamsBuilder ofInt(String name, int value) {
            return addInt(name, value);
        }

        public ParamsBuilder ofBoolean(String name, boolean value) {
            return addBoolean(name, value);
        }

        public ParamsBuilder add(String name, String value) {
            params.add(new NameValuePair(name, value));
            return this;
        }

        public NameValuePair[] toArray() {
            // Because EMPTY has length zero, List.toArray allocates a new array of the list's
            // size, so EMPTY itself is never filled and each call returns a fresh array.
            return params.toArray(EMPTY);
        }
    }
}
