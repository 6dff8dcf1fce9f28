package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * The video server's answer to a finished video upload: where the video and its snapshot image are
 * served.
 */
public class VideoResponseBean implements Serializable {
    private String video_vpath;
    private String snapshot_vpath;

    public String getVideo_vpath() {
        return video_vpath;
    }

    public String getSnapshot_vpath() {
        return snapshot_vpath;
    }
}
