/*
 * Three horizontal placements; the converter passes CENTER when it encodes KPL output.
 */
package com.zebra.ds.ImageConverter;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT;
}
