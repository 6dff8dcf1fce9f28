package com.prirarix.whistle.common.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Local files that web pages refer to by id ("wslocal://<id>"): the path of each id.
 */
public class LocalFileCache {
    private final Map<String, String> paths = new HashMap<>();

    /** The path of the file with this id, or "" when none was given it. */
    public String getPath(String id) {
        String path = paths.get(id);
        return path == null ? "" : path;
    }
}
