package net.obbenix.www.multitouch;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.obbenix.library.ScreenUtils;

import net.obbenix.www.InsettableFrameLayout;
import net.obbenix.www.Launcher;
import net.obbenix.www.R;
import net.obbenix.www.Workspace;

/**
 * Contains logic related to gestures that are called at the Workspace level.
 */
public class GesTureLayout extends InsettableFrameLayout implements
        ZoomGestureDetector.ZoomGestureListener<Object> {

    private Workspace workspace;
    private Launcher launcher;

    public void setWorkspace(Workspace workspace) {
        this.workspace = workspace;
    }

    private String gestureUpAction;
    private String gestureDownAction;
    private String gestureZoomOutAction;
    private String gestureZoomInAction;
    private String gestureDoubleTapAction;

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Multiplying ln(scale) by this gives log base 1.25 of the scale, so 1.25 maps to 1 and 0.8
     * maps to -1.
     */
    private static final double logZoomBase = 1 / Math.log(1.25);

    // A vertical swipe triggers when the finger moved 120dp from the starting event.
    private static final int swipeThresholdPx = ScreenUtils.dpToPx(120);

    /**
     * Starting at 0 means the first zoom always passes the 500ms check.
     */
    private long lastZoomTime = 0;

    private ZoomGestureDetector<Object> zoomDetector;
    private GestureDetector tapGestureDetector;

    protected float touchStartY;

    /**
     * Set when a zoom action fires and cleared when the last pointer lifts, so the swipe checks
     * at every lift of that touch see it.
     */
    private boolean gestureConsumed = false;

    private Runnable doubleTapCallback = null;
    private final Handler uiHandler = new Handler();

    public GesTureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupGestureDetectors();
    }

    /**
     * Reads the five actions fresh each call, falling back to resource defaults. Call again after
     * the preferences change.
     */
    public void loadGestureSettings() {
        gestureUpAction = PreferenceManager.
                getDefaultSharedPreferences(getContext().getApplicationContext()).
                getString(getResources().getString(R.string.preference_key_gesture_up),
                        getResources().getString(R.string.preference_default_gesture_up));

        gestureDownAction = PreferenceManager.
                getDefaultSharedPreferences(getContext().getApplicationContext()).
                getString(getResources().getString(R.string.preference_key_gesture_down),
                        getResources().getString(R.string.preference_default_gesture_down));

        gestureZoomOutAction = PreferenceManager.
                getDefaultSharedPreferences(getContext().getApplicationContext()).
                getString(getResources().getString(R.string.preference_key_gesture_nie),
                        getResources().getString(R.string.preference_default_gesture_nie));

        gestureZoomInAction = PreferenceManager.
                getDefaultSharedPreferences(getContext().getApplicationContext()).
                getString(getResources().getString(R.string.preference_key_gesture_shenzhan),
                        getResources().getString(R.string.preference_default_gesture_shenzhan));

        gestureDoubleTapAction = PreferenceManager.
                getDefaultSharedPreferences(getContext().getApplicationContext()).
                getString(getResources().getString(R.string.preference_key_gesture_double),
                        getResources().getString(R.string.preference_default_gesture_double));
    }

    /**
     * Settings must load before the double-tap check, which tests the loaded double-tap action.
     */
    public void setupGestureDetectors() {
        zoomDetector = new ZoomGestureDetector<>(this, false);

        loadGestureSettings();

        // Set double click listener.
        if (!"guesture_empty".equals(gestureDoubleTapAction)) {
            // Reads the action when it runs, so later reloads take effect. Whether the callback
            // exists is decided only here.
            this.setOnDoubleTapCallback(new Runnable() {
                public void run() {
                    performGestureAction(gestureDoubleTapAction);

                    FlurryAgent.logEvent("Gesture - double click");
                }
            });
        }

        // Lets separate pointers go to different children.
        setMotionEventSplittingEnabled(true);

        GestureDetector.SimpleOnGestureListener tapListener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        if (doubleTapCallback != null) {
                            // onDoubleTapEvent fires for the down, moves and up of the second tap.
                            // Removing first leaves one run, 100ms after the last of them.
                            uiHandler.removeCallbacks(doubleTapCallback);
                            // Make a little delay before running callback.
                            uiHandler.postDelayed(doubleTapCallback, 100);
                            // True makes the tap detector report the event consumed, so
                            // onInterceptTouchEvent skips zoom and swipe handling for it.
                            return true;
                        }
                        return false;
                    }
                };

        // Create a tap detector with the above listener.
        tapGestureDetector = new GestureDetector(getContext(), tapListener);
    }

    public void setOnDoubleTapCallback(Runnable callback) {
        doubleTapCallback = callback;
    }

    // ZoomGestureListener
    @Override
    public Object getTarget(ZoomGestureDetector.ZoomGestureContext context) {
        // The target is simply this.
        return this;
    }

    @Override
    public void onZoomReset(Object target, ZoomGestureDetector.ZoomGestureEvent event) {
        // Reset the event to an unscaled state.
        event.set(0, 0, true, 1, false, 0, 0f, false, 0f);
    }

    @Override
    public boolean onZoomScale(Object target, ZoomGestureDetector.ZoomGestureEvent event,
                               ZoomGestureDetector.ZoomGestureContext context) {
        boolean gestureAction = false;
        // Rounding needs a scale of about 1.12 or more, or about 0.89 or less, to count. For 1.1,
        // ln(1.1)/ln(1.25) is about 0.43, which rounds to 0, so nothing fires.
        double logNormalizedScale = Math.round(Math.log(event.getScale()) * logZoomBase);

        // Ignore zooms that come within 500ms of the last one.
        if (System.currentTimeMillis() - lastZoomTime < 500) {
            return false;
        }

        // Zooming out while on the workspace.
        if (logNormalizedScale < 0 && launcher.state == Launcher.State.WORKSPACE) {
            // Custom gesture actions
            performGestureAction(gestureZoomOutAction);

            // The timestamp updates only when an action fires, so ignored zooms never extend the
            // 500ms window.
            lastZoomTime = System.currentTimeMillis();
            gestureAction = true;
            gestureConsumed = true;

            FlurryAgent.logEvent("Gesture - zoom out");
        } else if (logNormalizedScale > 0 && launcher.state == Launcher.State.WORKSPACE) {
            // Custom gesture actions
            performGestureAction(gestureZoomInAction);

            lastZoomTime = System.currentTimeMillis();
            gestureAction = true;
            gestureConsumed = true;

            FlurryAgent.logEvent("Gesture - zoom in");
        }
        return gestureAction;
    }

    @Override
    public void onZoomEnd(Object target, ZoomGestureDetector.ZoomGestureContext context) {
    }

    void performGestureAction(String gestureAction) {
        GestureActions.performAction(launcher, gestureAction);
    }

    // Overridden taps/touches/swipes.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when the tap or zoom detector takes the event, so children keep receiving
        // it.
        boolean intercept = false;

        // First, check if we have detected a double tap. If so, return false.
        if (workspace.gesturesDisabled || !tapGestureDetector.onTouchEvent(ev)) {
            // Then check if this is a zoom touch event.
            if (workspace.gesturesDisabled || !zoomDetector.onTouchEvent(ev)) {
                // If it's not, check for vertical swipes and let the layout handle the event.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    // getY() reads pointer index 0, not necessarily the pointer being lifted.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        if (!workspace.gesturesDisabled) {
                            // Trigger on event up only if the workspace touch state allows it and
                            // no zoom gesture fired during this touch.
                            // This stops swipes triggering when user quite evidently intends to zoom
                            // out of the workspace.
                            if (workspace.touchState != 1 && !gestureConsumed) {
                                // Screen y grows downward, so a positive delta is a downward
                                // swipe.
                                int deltaY = (int) (ev.getY() - touchStartY);

                                if (deltaY >= swipeThresholdPx) {
                                    performGestureAction(gestureDownAction);

                                    FlurryAgent.logEvent("Gesture - swipe down");

                                } else if (deltaY <= -swipeThresholdPx) {
                                    performGestureAction(gestureUpAction);

                                    FlurryAgent.logEvent("Gesture- swipe up");
                                }
                            }
                        }

                        // Cleared at the last lift even when gestures are disabled, so each new
                        // touch starts unconsumed.
                        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                            gestureConsumed = false;
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Recorded only if neither detector took the down event.
                        touchStartY = ev.getY();
                        break;
                }

                intercept = super.onInterceptTouchEvent(ev);
            }
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every event that reaches this layout, so it keeps receiving the rest of the
        // gesture.
        return true;
    }

}
