/*
 * Classifies theme paths by substring: one check needs the lqtheme package prefix, the other needs
 * either of two markers and excludes that prefix, so no path passes both.
 */
package com.selmera.personalise.theme;

public class ThemePackageFilter {

	public static final boolean isFlyTheme(final String aThemePath) {
		return aThemePath != null && !aThemePath.isEmpty()
					&& (aThemePath.contains("theme.fly") || aThemePath.contains("theme.innjoo"))
						&& !aThemePath.contains("com.lqtheme.");
	}

	public static final boolean isLqTheme(final String aThemePath) {
		return aThemePath != null && !aThemePath.isEmpty() && aThemePath.contains("com.lqtheme.");
	}

}
