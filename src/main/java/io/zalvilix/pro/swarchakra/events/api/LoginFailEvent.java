/*
 * Marker class with no fields; an instance conveys nothing beyond its type.
 */
package io.zalvilix.pro.swarchakra.events.api;

public class LoginFailEvent {

    public LoginFailEvent()
    {
    }
}
