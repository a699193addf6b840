package net.obbenix.www.appslist;

/**
 * Event notifying subscribers that the installed apps changed.
 */
public class AppsChangedEvent {
	/**
	 * Free-form text. The list subscriber rebuilds everything without reading it.
	 */
	public String message;
}
