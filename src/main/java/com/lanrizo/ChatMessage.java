/*
 * Holds one chat line: its message text, an integer color and an integer left value, all public.
 */
package com.lanrizo;

public class ChatMessage {
    public int left;
    public String message;
    public int color;
    
    public ChatMessage(int left, String message, int color) {
        super();
        this.left = left;
        this.message = message;
        this.color = color;
    }

    

}
