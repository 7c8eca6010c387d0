/*
 * Marker class with no fields, so its type is its only content.
 */
package io.zalvilix.pro.swarchakra.events.core;

public class TimeOverEvent {

    public TimeOverEvent()
    {
    }

}
