/*
 * Returns the first non-null argument, or null when none is given or all are null.
 */
package com.company.product.utils;

public class ObjectUtils {

    @SafeVarargs
    public static <T> T firstNonNull(T... values) {
        for (T value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
