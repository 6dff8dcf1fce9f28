package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * The version history in assets/version_intro.json: per version, the list of what it brought.
 */
public class VersionBean {
    private List<SchoolBean> school;

    public List<SchoolBean> getSchool() {
        return school;
    }

    public static class SchoolBean {
        private String version;
        private List<String> func;

        public String getVersion() {
            return version;
        }

        public List<String> getFunc() {
            return func;
        }
    }
}
