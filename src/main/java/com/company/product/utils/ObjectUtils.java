package com.company.product.utils;

public class ObjectUtils {

    public static Object firstNonNull(Object... values) {
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
