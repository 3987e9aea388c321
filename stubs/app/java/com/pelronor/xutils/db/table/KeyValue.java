package com.pelronor.xutils.db.table;

/**
 * Stand-in for the bundled xUtils library: a column and the value it is compared with.
 */
public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
