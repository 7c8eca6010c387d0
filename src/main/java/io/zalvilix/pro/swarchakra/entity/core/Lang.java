/*
 * Empty class in the core entity package with no fields or methods.
 */
package io.zalvilix.pro.swarchakra.entity.core;

public class Lang {
}
