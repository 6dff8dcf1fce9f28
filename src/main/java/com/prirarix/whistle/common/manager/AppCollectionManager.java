package com.prirarix.whistle.common.manager;

/**
 * Follows the number of the user's collected apps, so the home page can tell when it changed
 * (the app-centre tile's red dot).
 */
public class AppCollectionManager {
    private int count = -1;
    private boolean changed;

    /** The count from the latest favourites list; a different count from before marks a change. */
    public void setCount(int count) {
        if (this.count != -1 && this.count != count) {
            changed = true;
        }
        this.count = count;
    }

    /** Whether the count changed since the last call; asking clears the mark. */
    public boolean isAppStateChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }
}
