package com.alvovik.common.annotations;

/**
 * Marks a value, parameter or return value that may be null.
 */
public @interface Nullable {
}
