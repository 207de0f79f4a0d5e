package com.alvovik.common.annotations;

/**
 * Marks a value, parameter or return value that is never null.
 */
public @interface NonNull {
}
