/*
 * Watches the window's visible display height through a global layout listener and reports the
 * keyboard as shown or hidden when that height changes sharply. The public listener may be set at
 * any time after construction, and height changes seen before then still move the stored baseline.
 */
package com.prirarix.baselib.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardVisibilityHelper {
    View decorView;
    int previousHeight;
    public KeyboardStateListener listener;

    public KeyboardVisibilityHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                Rect visibleRect = new Rect();
                decorView.getWindowVisibleDisplayFrame(visibleRect);
                int height = visibleRect.height();
                System.out.println(String.valueOf(height));
                // A zero baseline means nothing has been measured yet, so the first layout pass
                // only records the height.
                if (previousHeight == 0) {
                    previousHeight = height;
                    return;
                }
                if (previousHeight == height) return;
                // Only jumps of more than 200 px count. For example, going from 1800 to 1000
                // shrinks by 800 and reports shown, and going back to 1800 reports hidden. A
                // change of 200 or less leaves the baseline unchanged, so small drifts add up
                // against it.
                if (previousHeight - height > 200) {
                    if (listener != null) {
                        listener.onKeyboardStateChanged(true);
                    }
                    previousHeight = height;
                    return;
                }
                if (height - previousHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardStateChanged(false);
                    }
                    previousHeight = height;
                }

            }
        });
    }

    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean keyboardState);
    }
}
