/*
 * Stand-in for Flurry analytics (com.flurry.android.FlurryAgent), which no registry serves.
 * Analytics is not rebuilt: events are dropped.
 */
package com.flurry.android;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
