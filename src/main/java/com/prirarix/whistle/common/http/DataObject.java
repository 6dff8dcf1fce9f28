package com.prirarix.whistle.common.http;

/**
 * The envelope every school API answers with: {"status": int, "msg": string, "data": T}. Status
 * {@link #STATUS_OK} means success; the HTTP layer fills 404 (no network) and 408 (timeout) itself.
 */
public class DataObject<T> {
    public static final int STATUS_OK = 0;

    private int status;
    private String msg;
    private T data;

    public DataObject() {
    }

    public DataObject(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public boolean isOk() {
        return status == STATUS_OK;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
