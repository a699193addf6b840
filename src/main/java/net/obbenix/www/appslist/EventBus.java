/*
 * Holds the one Otto Bus that app-list change events go through.
 */
package net.obbenix.www.appslist;

import com.squareup.otto.Bus;

public class EventBus {

    private static final Bus bus = new Bus();

    public static Bus getBus(){
    	return bus;
    }
}
