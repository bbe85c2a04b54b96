package com.company.product.api.services.multitenancy;

import com.company.product.api.services.multitenancy.dto.TenantDto;
import com.company.product.ui.api.filter.ListResponse;

public interface TenantManagement {

    // The tenants with that name, or all of them when name is null.
    ListResponse<TenantDto> getTenants(String name);
}
