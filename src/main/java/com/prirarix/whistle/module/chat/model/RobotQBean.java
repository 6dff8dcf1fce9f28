package com.prirarix.whistle.module.chat.model;

import java.io.Serializable;

/**
 * A question that the service robot offers, as the intelligence API sends it.
 */
public class RobotQBean implements Serializable {
    private String id;
    private String standard_question;

    public String getId() {
        return id;
    }

    public String getStandard_question() {
        return standard_question;
    }
}
