package com.company.product.api.services.licensing.dto;

import java.util.Map;

public class LicensingStateDto {
    private boolean installed;
    private String type;
    // Milliseconds until the license expires; 0 when it never does.
    private long expiresIn;
    // Keyed by LicensingConstants.PROPERTY names.
    private Map<String, Object> properties;

    public boolean isInstalled() {
        return installed;
    }

    public String getType() {
        return type;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
