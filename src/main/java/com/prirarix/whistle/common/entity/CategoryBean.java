/*
 * Carries a category's name and type as read-only strings; with no setters, the fields are filled
 * reflectively, as by JSON parsing.
 */
package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * An app category of the app centre.
 */
public class CategoryBean implements Serializable {
    private String category_name;
    private String category_type;

    public String getCategory_name() {
        return category_name;
    }

    public String getCategory_type() {
        return category_type;
    }
}
