package com.company.product.api.services.login;

public interface LoginManagement {

    // Returns the logged tenant id: "0" for the provider's administrator, else the tenant's uuid.
    String login(String username, String password);
}
