package com.prirarix.whistle.common.entity;

import java.io.Serializable;

/**
 * Answer of a file upload: the uri of the stored file, relative to the file server.
 */
public class FileResponseBean implements Serializable {
    private String uri;

    public String getUri() {
        return uri;
    }
}
