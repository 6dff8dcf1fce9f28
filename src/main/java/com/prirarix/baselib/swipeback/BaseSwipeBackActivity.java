/*
 * A base activity that hooks a SwipeBackHelper into onCreate and onPostCreate, and lets a back
 * action close the screen unless a subclass refuses.
 */
package com.prirarix.baselib.swipeback;

import android.os.Bundle;
import android.view.View;

import com.prirarix.baselib.view.TitleBarActivity;

/**
 * 滑动删除/关闭界面
 *
 */

public class BaseSwipeBackActivity<V extends SwipeBackCallback,
        T extends SwipeBackPresenter<V>>
        extends TitleBarActivity<V, T> implements SwipeBackCallback, BackPressHandler {
    protected SwipeBackHelper swipeBackHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Views not found in the activity's own hierarchy are looked up through the helper. The
        // null check covers calls made before onCreate assigns the helper.
        if (v == null && swipeBackHelper != null) {
            return swipeBackHelper.findViewById(id);
        }
        return v;
    }

    @Override
    public final void finishOnBack() {
       if (isBackAllowed()){
           finish();
       }
    }

    /**
     * Subclasses override this and return false to stop finishOnBack from closing the screen.
     */
    protected boolean isBackAllowed(){
        return true;
    }
}
