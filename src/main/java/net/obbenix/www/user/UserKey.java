/*
 * Identifies the user an icon belongs to; the only instance is the shared default.
 */
package net.obbenix.www.user;

/**
 * The user (profile) an icon belongs to; the launcher serves the device's own user only.
 */
public class UserKey {
	private static final UserKey DEFAULT = new UserKey();

	public static UserKey getDefault() {
		return DEFAULT;
	}
}
