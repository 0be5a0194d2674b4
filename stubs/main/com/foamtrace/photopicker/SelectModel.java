/*
 * Stand-in for the photo picker library (not served by any registry here): the picker's modes.
 */
package com.foamtrace.photopicker;

public enum SelectModel {
    SINGLE, MULTI
}
