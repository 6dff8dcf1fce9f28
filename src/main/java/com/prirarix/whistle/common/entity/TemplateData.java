package com.prirarix.whistle.common.entity;

/**
 * What the user wrote last, kept for the session: the title and content of the last group
 * announcement sent.
 */
public class TemplateData {
    private String lastAnnounceTitle;
    private String lastAnnounceContent;

    public void setLastAnnounceTitle(String lastAnnounceTitle) {
        this.lastAnnounceTitle = lastAnnounceTitle;
    }

    public void setLastAnnounceContent(String lastAnnounceContent) {
        this.lastAnnounceContent = lastAnnounceContent;
    }
}
