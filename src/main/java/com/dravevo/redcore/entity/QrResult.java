/*
 * Tags a scanned string with its kind, REDCORE_AUTH or NORMAL_APP, so callers can decide how to
 * handle it.
 */
package com.dravevo.redcore.entity;

public class QrResult {
    public enum Type {
        REDCORE_AUTH, NORMAL_APP
    }

    public Type type;
    public String result;

    public QrResult(Type type, String result) {
        this.type = type;
        this.result = result;
    }
}
