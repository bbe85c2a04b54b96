/*
 * Reads the product version from the version.properties classpath resource on every call, with no
 * caching.
 */
package com.company.product.services.version;

import com.company.product.services.version.model.ProductVersion;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class VersionService {

    // version.properties is filtered by Maven, so it holds the pom's version.
    public static ProductVersion getProductVersion() {
        try (InputStream in = VersionService.class.getResourceAsStream("/version.properties")) {
            Properties properties = new Properties();
            properties.load(in);
            // A resource without a version key yields a ProductVersion holding null.
            return new ProductVersion().setVersion(properties.getProperty("version"));
        } catch (IOException e) {
            // I/O failures become unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
