/*
 * Holds one Otto Bus in a static final field that getBus returns.
 */
package io.zalvilix.pro.swarchakra.events;

import com.squareup.otto.Bus;

public class BusBuilder {
    public static final Bus bus = new Bus();

    public static Bus getBus()
    {
        return bus;
    }
}
