package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * A robot answer's "relation_info": a message and the related questions under it.
 */
public class RelationBean {
    private String msg;
    private List<SpanActionBean> action;

    public String getMsg() {
        return msg;
    }

    public List<SpanActionBean> getAction() {
        return action;
    }
}
