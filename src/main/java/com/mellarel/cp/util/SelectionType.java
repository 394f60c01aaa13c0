/*
 * Kinds of selection: city, locality or salon.
 */
package com.mellarel.cp.util;

public enum SelectionType {
    CITY,
    LOCALITY,
    SALON
}
