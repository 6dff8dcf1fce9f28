package com.prirarix.whistle.common.config;

/**
 * Build-wide edition switches.
 */
public final class AppConfig {

    /** This build is the campus edition, not the enterprise one. */
    public static boolean isEnterpriseEdition() {
        return false;
    }
}
