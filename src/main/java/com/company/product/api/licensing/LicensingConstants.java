package com.company.product.api.licensing;

public class LicensingConstants {

    // What the license counts: CPU sockets or virtual machines.
    public enum LIMIT_MODE { SOCKET, VM }

    // Keys of LicensingStateDto.getProperties().
    public enum PROPERTY { TARGET_LIMIT_MODE, SOCKET_COUNT, VM_COUNT }
}
