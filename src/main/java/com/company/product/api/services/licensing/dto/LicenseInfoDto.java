/*
 * License owner and serial as decoded from the server; either is null when the answer omits it.
 */
package com.company.product.api.services.licensing.dto;

public class LicenseInfoDto {
    // The license owner.
    private String client;
    private String serial;

    public String getClient() {
        return client;
    }

    public String getSerial() {
        return serial;
    }
}
