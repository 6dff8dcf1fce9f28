/*
 * Treats a null collection the same as an empty one.
 */
package com.prirarix.baselib.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
