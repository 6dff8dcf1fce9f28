package com.prirarix.whistle.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of getSchoolInfo: the school's cloud config, first item.
 */
public class GetSchoolCloudConfigResultBean implements Serializable {
    private List<CloudConfig> items;

    public List<CloudConfig> getItems() {
        return items;
    }
}
