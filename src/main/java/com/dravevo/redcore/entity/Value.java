/*
 * Four wrappers each map a JSON object with a single "value" key onto a typed long, int, boolean
 * or String field.
 */
package com.dravevo.redcore.entity;

import com.google.gson.annotations.SerializedName;

public class Value {

    /**
     * When the key is missing, the primitive wrappers keep 0 or false, while StringValue keeps
     * null.
     */
    public static final class LongValue {
        @SerializedName("value")
        public long value;
    }

    public static final class IntValue {
        @SerializedName("value")
        public int value;
    }

    public static final class BooleanValue {
        @SerializedName("value")
        public boolean value;
    }

    public static final class StringValue {
        @SerializedName("value")
        public String value;
    }

}
