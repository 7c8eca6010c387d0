/*
 * Marker class with no fields; an instance conveys nothing beyond its type.
 */
package io.zalvilix.pro.swarchakra.events.core;

public class ShowTuteHead {

    public ShowTuteHead()
    {
    }
}
