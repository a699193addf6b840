/*
 * Holds one theme package's name, icon and label for the icon pack list; icon stays null when the
 * package provides none.
 */
package net.obbenix.www.preference;

import android.graphics.drawable.Drawable;

class ThemeInfo {
    String packageName;
    Drawable icon;
    String  label;
}
