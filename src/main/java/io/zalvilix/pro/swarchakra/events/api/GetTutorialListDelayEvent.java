/*
 * Marker class with no fields; an instance carries only its type.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class GetTutorialListDelayEvent {

    public GetTutorialListDelayEvent()
    {
    }


}
