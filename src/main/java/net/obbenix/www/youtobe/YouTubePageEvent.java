/*
 * Carries no data; YouTubeLayout.loadEvent receives it to start the first list load.
 */
package net.obbenix.www.youtobe;

public class YouTubePageEvent {

}
