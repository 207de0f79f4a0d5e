/*
 * Integer codes stored in the type column of settings rows that select how a value is encoded and
 * decoded; TYPE_ANY serves only as a lookup wildcard.
 */
package com.alvovik.common.settings;

interface Types {

    int TYPE_ANY=-1;

    // Fundamental types
    int TYPE_INT=1;
    int TYPE_LONG=2;
    int TYPE_BOOL=3;
    int TYPE_FLOAT=4;
    int TYPE_DOUBLE=5;
    int TYPE_STRING=6;
    int TYPE_ENUM=7;
    int TYPE_BLOB=100;
    int TYPE_BITMAP=101;

    // Array types
    int TYPE_INT_ARRAY=201;
    int TYPE_LONG_ARRAY=202;
    int TYPE_BOOL_ARRAY=203;
    int TYPE_FLOAT_ARRAY=204;
    int TYPE_DOUBLE_ARRAY=205;
    int TYPE_STRING_ARRAY=206;
    int TYPE_ENUM_ARRAY=207;
}
