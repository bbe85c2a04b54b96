/*
 * Holds a version string; the setter returns this so construction chains.
 */
package com.company.product.services.version.model;

public class ProductVersion {
    private String version;

    public String getVersion() {
        return version;
    }

    public ProductVersion setVersion(String version) {
        this.version = version;
        return this;
    }
}
