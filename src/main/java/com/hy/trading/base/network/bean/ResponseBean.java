/*
 * Failure value built by HttpClient.Engine.defeat; code and msg are plain mutable fields that stay
 * 0 and null until set.
 */
package com.hy.trading.base.network.bean;

/** A failed reply: HTTP status and message, or -1 / -2 (see RequestBase.notifyFailure). */
public class ResponseBean<T> {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
