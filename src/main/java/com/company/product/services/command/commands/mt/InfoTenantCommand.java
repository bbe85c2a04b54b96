/*
 * Lists tenants as a table. The one-argument run reads the optional tenant-info value, fetches
 * through the two-argument run, then prints one row per tenant with name, uuid and enabled. The
 * two-argument run only calls the server, so other code can fetch tenants without printing. Any
 * failure, from the server or the transport, reaches the caller as CommandException.
 */
package com.company.product.services.command.commands.mt;

import com.company.product.api.services.multitenancy.TenantManagement;
import com.company.product.api.services.multitenancy.dto.TenantDto;
import com.company.product.services.command.base.CommandContext;
import com.company.product.services.command.base.CommandException;
import com.company.product.services.command.base.CommandResponse;
import com.company.product.services.console.call.PrintTableRequest;
import com.company.product.services.i18n.Lang;
import com.company.product.ui.api.filter.ListResponse;
import com.company.product.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoTenantCommand extends TenantManagementCommand {

  // Columns: name, uuid (36 characters), enabled.
  private static final List<Integer> WIDTHS = List.of(20, 36, 7);

  @Override
  public CommandResponse run(CommandContext context) throws CommandException {
    // A bare --tenant-info gives null, which asks the server for all tenants.
    CommandResponse response = run(context, context.getLine().getOptionValue("tenant-info"));
    // The two-argument run only ever returns success with the service's ListResponse, so the cast
    // matches that object.
    ListResponse<TenantDto> tenants = (ListResponse<TenantDto>) response.getResultObject();
    List<String[]> lines = new ArrayList<>();
    for (TenantDto tenant : tenants.getChildren()) {
      // A tenant sent without enabled prints false.
      lines.add(new String[]{tenant.getName(), tenant.getUuid(), String.valueOf(tenant.isEnabled())});
    }
    List<String> headers = CollectionUtils.asModifiableList(new String[]{Lang.get("c.tenant.name"), Lang.get("c.tenant.uuid"),
        Lang.get("c.tenant.enabled")});
    // HEADER_TOP needs widths; WIDTHS holds one per column, in the same order as the headers and
    // each row.
    getConsoleService().printTable(new PrintTableRequest().setHeaders(headers).setLines(lines).setWidths(WIDTHS)
        .setStyle(PrintTableRequest.STYLE.HEADER_TOP));
    // The fetched response is returned unchanged, so callers also get the tenant list.
    return response;
  }

  /**
   * Returns the tenants named tenantId, or all when it is null, as a ListResponse result object.
   * Prints nothing.
   */
  public CommandResponse run(CommandContext context, String tenantId) throws CommandException {
    try {
      TenantManagement service = context.getAdaptorBuilder().build(TenantManagement.class);
      return CommandResponse.success(service.getTenants(tenantId));
    } catch (Exception e) {
      throw new CommandException(e);
    }
  }
}
