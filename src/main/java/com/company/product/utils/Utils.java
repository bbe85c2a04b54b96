package com.company.product.utils;

public class Utils {

    public static Throwable getRootCause(Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    /**
     * One line: the root cause's message, or its simple class name when it has none.
     */
    public static String getDescription(Throwable t) {
        Throwable root = getRootCause(t);
        return root.getMessage() != null ? root.getMessage() : root.getClass().getSimpleName();
    }
}
