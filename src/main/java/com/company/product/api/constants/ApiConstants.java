package com.company.product.api.constants;

public class ApiConstants {

    // Sent to the server with every call, so it knows which client calls.
    public enum CLIENT_NAME { CLI }
}
