package com.alvovik.common.annotations;

/**
 * Marks a class or member that applications using this library may call.
 */
public @interface PublicAPI {
}
