package com.prirarix.baselib.http;

/**
 * Server answer shape, as far as baselib writes it: {status, msg}.
 */
public class BaseDataObject<T> {

    private int status;

    private String msg;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
