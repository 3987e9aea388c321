/*
 * Modes are kept as plain int constants rather than an enum, so a mode is stored, passed and
 * compared as an int; a new mode must take a number not yet used, such as 12.
 */
package com.caltemex.showpdf;

/**
 * Integer codes for operation modes, 0 through 11, each distinct. The two node codes are
 * package-private.
 */
class OperType {
    public static final int NONE = 0;
    public static final int DRAG = 1;
    public static final int ZOOM = 2;
    public static final int ERASER = 3;
    public static final int WRITE = 4;
    public static final int SEAL = 5;
    public static final int TEXT = 6;
    public static final int EDITTEXT = 7;
    static final int NodeMove = 8;
    static final int NodeSizeChange = 9;
    public static final int POPWRITE = 10;
    public static final int AMPLIFYWRITE = 11;
}
