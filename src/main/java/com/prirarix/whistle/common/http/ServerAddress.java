package com.prirarix.whistle.common.http;

import com.prirarix.whistle.common.app.WhistleApplication;
import com.prirarix.whistle.common.entity.CloudConfig;

/**
 * The school's file servers, from its cloud config.
 */
public final class ServerAddress {

    private ServerAddress() {
    }

    private static CloudConfig config() {
        return WhistleApplication.getInstance().cloudConfig;
    }

    /** Where uploaded files are served from; an upload's uri is appended to it. */
    public static String getFileServerAddress() {
        return config().getUrl_main_server();
    }

    public static String getUploadServer() {
        return config().getUrl_upload();
    }

    public static String getVideoServer() {
        return config().getUploadvideourl();
    }
}
