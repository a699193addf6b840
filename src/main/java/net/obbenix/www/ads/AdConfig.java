/*
 * Reads the ads_enabled boolean resource on every call, so the answer always follows the current
 * resources.
 */
package net.obbenix.www.ads;

import android.content.Context;

import net.obbenix.www.R;

/**
 * Says whether the launcher shows ads; the switch is the boolean resource ads_enabled.
 */
public class AdConfig {

	public static boolean isAdEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.ads_enabled);
	}
}
