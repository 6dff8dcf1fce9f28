/*
 * Holds a school list response and, for each school, its name, domain, pinyin spellings, number
 * and map offsets. isAround computes a school's distance from a given point, stores it and tests
 * it against a 5000.0 threshold, so getDistance only shows a computed value after isAround has run
 * for that school. compareTo orders schools by pinyin for sorting.
 */
package com.prirarix.whistle.common.entity;

import com.prirarix.whistle.common.utils.FileUploader;
import com.prirarix.whistle.common.utils.LogUtils;

import java.io.Serializable;
import java.util.List;

public class GetSchoolListResultBean implements Serializable {
    private List<SchoolItemInfo> items;

    public List<SchoolItemInfo> getItems() {
        return this.items;
    }

    public void setItems(List<SchoolItemInfo> items) {
        this.items = items;
    }

    public static class SchoolItemInfo implements Serializable, Comparable<SchoolItemInfo> {
        private String name;
        private String domain;
        private String pinyin;
        private String search_pinyin;
        private String school_num;
        private double offset_map_x;
        private double offset_map_y;

        /**
         * 此字段不放在服务器返回的json中，而是在计算完后手动设置该值，默认值为0
         */
        private double distance;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getSearch_pinyin() {
            // Returns "" instead of null, so a match against it needs no null check.
            return search_pinyin == null ? "" : search_pinyin;
        }

        public void setSearch_pinyin(String search_pinyin) {
            this.search_pinyin = search_pinyin;
        }

        public String getSchool_num() {
            // A missing school number reads as the string "0".
            return school_num == null ? "0" : school_num;
        }

        public void setSchool_num(String school_num) {
            this.school_num = school_num;
        }

        public double getOffset_map_x() {
            return offset_map_x;
        }

        public void setOffset_map_x(double offset_map_x) {
            this.offset_map_x = offset_map_x;
        }

        public double getOffset_map_y() {
            return offset_map_y;
        }

        public void setOffset_map_y(double offset_map_y) {
            this.offset_map_y = offset_map_y;
        }

        public boolean isAround(double gdy, double gdx) {
            // The caller's point goes first as (gdy, gdx) and the school's stored offsets follow
            // as (x, y). The result is kept in distance and is also logged.
            this.distance = FileUploader.calculateDistance(gdy, gdx, offset_map_x, offset_map_y);
            LogUtils.log("SelectSchoolActivity", "school name is " + getName() + " and the distance is " + this.distance);
            // The bound is inclusive: a computed distance of exactly 5000.0 still counts as
            // around, while 5000.1 does not.
            return distance <= 5000.0;
        }

        public double getDistance() {
            return distance;
        }

        /**
         * Uses plain String.compareTo on pinyin, so ordering follows UTF-16 code units and is
         * case-sensitive; both items need a non-null pinyin.
         */
        @Override
        public int compareTo(SchoolItemInfo another) {
            return pinyin.compareTo(another.pinyin);
        }
    }
}
