/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package io.zalvilix.pro.swarchakra.exceptions;

public class ZalvilixException extends Exception {
    public ZalvilixException(String string)
    {
        super(string);
    }
}
