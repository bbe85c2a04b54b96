package com.company.product.services.command.commands.mt;

import com.company.product.services.command.base.AbstractExtDirectCommand;

/**
 * Base of the commands that manage tenants. They act as the logged user, never on behalf of a
 * tenant, so they refuse the --tenant option.
 */
public abstract class TenantManagementCommand extends AbstractExtDirectCommand {
}
