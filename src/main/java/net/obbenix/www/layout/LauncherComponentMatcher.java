/*
 * Tells whether a component or package belongs to the launcher by checking a fixed array that
 * holds one component. isLauncher needs full component equality, while isLauncherPackage compares
 * only package names, so a null package name gives false.
 */
package net.obbenix.www.layout;

import android.content.ComponentName;

public class LauncherComponentMatcher {
    private final ComponentName[] launcherComponents = {
            new ComponentName("net.obbenix.www", "net.obbenix.www.ObbeNix")
    };

    public boolean isLauncher(ComponentName component) {
        boolean result = false;

        for (ComponentName launcher : launcherComponents) {
            if (launcher.equals(component)) {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean isLauncherPackage(String packageName) {
        boolean result = false;
        for (ComponentName launcher : launcherComponents) {
            if (launcher.getPackageName().equals(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
