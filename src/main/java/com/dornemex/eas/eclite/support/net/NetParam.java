package com.dornemex.eas.eclite.support.net;

/**
 * A request parameter under the older name; it is a NameValuePair, so NetRequestSender sends it
 * the same way.
 */
public class NetParam extends NameValuePair {

    public NetParam(String name, String value) {
        super(name, value);
    }

    public static Builder of(String name, String value) {
        return new Builder().add(name, value);
    }

    public static class Builder extends ParamsBuilder {

        @Override
        public Builder add(String name, String value) {
            params.add(new NetParam(name, value));
            return this;
        }

        @Override
        public NetParam[] toArray() {
            return params.toArray(new NetParam[0]);
        }

        public NetParam[] build() {
            return toArray();
        }
    }
}
