/*
 * Declares a single start() call for running a shuffle animation.
 */
package net.obbenix.www.onekeywallpaper;

public interface ShuffleAnimation {
    public void start();
}
