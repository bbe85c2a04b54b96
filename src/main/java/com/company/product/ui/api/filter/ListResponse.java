/*
 * A server list answer; Gson fills children, null when absent.
 */
package com.company.product.ui.api.filter;

import java.util.List;

public class ListResponse<T> {
    private List<T> children;

    public List<T> getChildren() {
        return children;
    }
}
