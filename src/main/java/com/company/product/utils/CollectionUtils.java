package com.company.product.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtils {

    // A mutable list, so callers may add to it.
    public static <T> List<T> asModifiableList(T[] items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
