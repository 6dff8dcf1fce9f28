/*
 * Wraps the content view in a ViewDragHelper that tracks the left edge; both touch intercept and
 * touch handling go through it. DragCallback captures only the content, clamps it horizontally
 * and, on release, chooses to settle off-screen or back to 0 by setting the shared finished flag.
 * computeScroll drives that settle frame by frame and, once it stops with finished set, notifies
 * the listeners.
 */
package com.prirarix.baselib.swipeback;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a screen's content and lets it be dragged right from the left edge. Released past a third
 * of the width (or flung right), the content slides out and the listeners hear onSwipeFinished;
 * otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Swipe progress callbacks.
     */
    public interface SwipeListener {
        void onSwipeStarted();

        void onSwipeFinished();
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private View content;
    private boolean finished;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    void setContent(View view) {
        content = view;
        addView(view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps this layout receiving the rest of the gesture's move and up events.
        return true;
    }

    @Override
    public void computeScroll() {
        // While the settle is still running, another frame is posted. When it ends, finished is
        // cleared before the listeners run, so onSwipeFinished fires once per swipe.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (finished) {
            finished = false;
            for (SwipeListener l : listeners) {
                l.onSwipeFinished();
            }
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content child can be captured, and only when the pointer touched the left
            // edge.
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            for (SwipeListener l : listeners) {
                l.onSwipeStarted();
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero horizontal range is what lets the drag helper treat the view as draggable
            // sideways.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the left edge between 0 and the width; with width 1080, left -20 becomes 0 and
            // left 1200 becomes 1080.
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The threshold uses integer division; with width 1080, the content must be past 360
            // px, or the fling must be faster than eight times the helper's minimum velocity.
            boolean out = releasedChild.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 8;
            finished = out;
            dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            // invalidate triggers computeScroll, which runs the settle animation started above.
            invalidate();
        }
    }
}
