/*
 * Contract for views that can recolor themselves, where enable() decides whether discolor() should
 * be applied.
 */
package net.obbenix.www.promotion;

public interface Discolorable {
    void discolor(int color);
    boolean enable();
}
