package net.obbenix.www.reflect;

/**
 * Process-wide state flags read by the page effects.
 */
public class DeviceFlags {
    /** True while the workspace pages are moving (dragged or settling). */
    public static boolean scrolling = false;
}
