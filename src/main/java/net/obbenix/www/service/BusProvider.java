/*
 * Holds one process-wide Otto Bus that every caller of getBus shares.
 */
package net.obbenix.www.service;

import com.squareup.otto.Bus;

public final class BusProvider {
    private static final Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
