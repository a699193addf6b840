/*
 * Tracks a two-finger pinch and turns the change in finger distance into a scale for a target
 * object. When the second finger goes down, the listener picks the target and records its starting
 * scale in startState. Each move then computes start scale × current span / start span and passes
 * it on in state. Lifting any finger, or cancelling, clears the target and calls onZoomEnd. One
 * detector follows one pinch at a time; target being non-null is the only sign that a pinch is
 * active.
 */
package net.obbenix.www.multitouch;

import android.view.MotionEvent;

/**
 * Follows two-finger pinches. When a second finger goes down the listener gives its target and
 * fills the target's current state; every move then reports the state scaled by the change of
 * the finger distance, and lifting a finger ends the pinch.
 */
public class ZoomGestureDetector<T> {

    public interface ZoomGestureListener<T> {
        /** The object the pinch acts on, or null to ignore the pinch. */
        T getTarget(ZoomGestureContext context);

        /** Fills event with the target's state at the start of the pinch. */
        void onZoomReset(T target, ZoomGestureEvent event);

        /** The target's new state; true when the listener took it. */
        boolean onZoomScale(T target, ZoomGestureEvent event, ZoomGestureContext context);

        void onZoomEnd(T target, ZoomGestureContext context);
    }

    /** The fingers of the pinch: their middle point and distance. */
    public static class ZoomGestureContext {
        public float x;
        public float y;
        public float span;

        /**
         * The centre is the midpoint of pointers 0 and 1 and the span is the straight-line
         * distance between them; any further fingers are ignored.
         */
        void set(MotionEvent ev) {
            x = (ev.getX(0) + ev.getX(1)) / 2f;
            y = (ev.getY(0) + ev.getY(1)) / 2f;
            span = (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
        }
    }

    /** The scale of the target; the pinch reads no other part of the state. */
    public static class ZoomGestureEvent {
        private float scale = 1f;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            if (updateScale) {
                // A zero scale is replaced by 1, so a listener that reports 0 cannot make later
                // scales collapse to 0.
                this.scale = scale == 0f ? 1f : scale;
            }
        }

        public float getScale() {
            return scale;
        }
    }

    private final ZoomGestureListener<T> listener;
    private final ZoomGestureContext context = new ZoomGestureContext();
    private final ZoomGestureEvent startState = new ZoomGestureEvent();
    private final ZoomGestureEvent state = new ZoomGestureEvent();
    private T target;
    /**
     * Distance between the fingers when the pinch began, the denominator of every scale.
     */
    private float startSpan;

    public ZoomGestureDetector(ZoomGestureListener<T> listener, boolean handleSingleTouch) {
        this.listener = listener;
    }

    /** Returns true while a pinch is followed, so the event belongs to it. */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the second finger lands; a third finger does not
                // restart it.
                if (ev.getPointerCount() == 2) {
                    context.set(ev);
                    target = listener.getTarget(context);
                    if (target != null) {
                        listener.onZoomReset(target, startState);
                        // Clamped to at least 1 pixel, so two fingers at the same spot cannot
                        // cause a division by zero.
                        startSpan = Math.max(1f, context.span);
                    }
                }
                // With a pinch already running, a third finger still returns true, so its event is
                // consumed.
                return target != null;
            case MotionEvent.ACTION_MOVE:
                if (target != null && ev.getPointerCount() >= 2) {
                    context.set(ev);
                    // For example, a start scale of 2 with the span going from 100 to 150 pixels
                    // gives 2 × 150 / 100 = 3.
                    float scale = startState.getScale() * context.span / startSpan;
                    state.set(context.x, context.y, true, scale, false, 0f, 0f, false, 0f);
                    // The listener's answer is not used; the move is consumed whether or not the
                    // listener took the scale.
                    listener.onZoomScale(target, state, context);
                    return true;
                }
                return false;
            // Any finger lifting ends the pinch, even when two others stay down.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (target != null) {
                    // target is cleared before the callback, so an event that arrives during
                    // onZoomEnd already sees no pinch.
                    T ended = target;
                    target = null;
                    listener.onZoomEnd(ended, context);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
