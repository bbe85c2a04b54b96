package com.company.product.api.services.licensing;

import com.company.product.api.services.licensing.dto.LicenseInfoDto;
import com.company.product.api.services.licensing.dto.LicensingStateDto;

/**
 * The license installed for the calling tenant.
 */
public interface LicensingManagement {

    LicensingStateDto getStateSnapshot();

    LicenseInfoDto getLicenseInfo();
}
