package com.peldalin.sdk.lib.internal;

/**
 * Marks a bean that is mapped to and from JSON.
 */
public interface Configurable {
}
