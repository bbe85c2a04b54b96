/*
 * Tenant as decoded from the server; a missing enabled field reads as false, the boolean default.
 */
package com.company.product.api.services.multitenancy.dto;

public class TenantDto {
    private String name;
    private String uuid;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
