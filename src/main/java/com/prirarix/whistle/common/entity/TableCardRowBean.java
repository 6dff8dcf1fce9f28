package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a table card (template 4): its cells, left to right.
 */
public class TableCardRowBean implements Serializable {
    private List<String> cells;

    public List<String> getCells() {
        return cells;
    }
}
