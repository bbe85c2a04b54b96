/*
 * Reads the licensing state and license details through a LicensingManagement adaptor built from
 * the command context, and prints them to the console. When no license is installed, one message
 * line is printed. Otherwise a single row is built from owner, serial, type, allocation and, when
 * set, the expiry, and it is printed as a label-value table. getLimitMode reads the same
 * limit-mode property on its own and fails when nothing is installed. Failures in either method
 * leave as a CommandException.
 */
package com.company.product.services.command.commands.license;

import com.company.product.api.licensing.LicensingConstants.LIMIT_MODE;
import com.company.product.api.licensing.LicensingConstants.PROPERTY;
import com.company.product.api.services.licensing.LicensingManagement;
import com.company.product.api.services.licensing.dto.LicenseInfoDto;
import com.company.product.api.services.licensing.dto.LicensingStateDto;
import com.company.product.services.command.base.AbstractExtDirectCommand;
import com.company.product.services.command.base.CommandContext;
import com.company.product.services.command.base.CommandException;
import com.company.product.services.command.base.CommandResponse;
import com.company.product.services.console.call.PrintTableRequest;
import com.company.product.services.i18n.Lang;
import com.company.product.utils.CollectionUtils;
import com.company.product.utils.RenderingUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoLicenseCommand extends AbstractExtDirectCommand {


  @Override
  public CommandResponse run(CommandContext context)
      throws CommandException {
    try {
      LicensingManagement service = context.getAdaptorBuilder().build(LicensingManagement.class);
      LicensingStateDto stateInfo = service.getStateSnapshot();
      LicenseInfoDto licenseInfo = service.getLicenseInfo();
      if (!stateInfo.isInstalled()) {
        getConsoleService().printLine(Lang.get("c.license.not.installed"));
      } else {
        List<String[]> lines = new ArrayList<>(1);
        // The property is turned into text first. A missing property becomes "null", which valueOf
        // rejects with IllegalArgumentException, and the catch below rethrows that as a
        // CommandException.
        LIMIT_MODE limitMode = LIMIT_MODE.valueOf(String.valueOf(stateInfo.getProperties().get(PROPERTY.TARGET_LIMIT_MODE.toString())));
        String allocationShared;
        boolean hasExpiration = false;
        switch (limitMode) {
          case SOCKET:
            Object count = stateInfo.getProperties().get(PROPERTY.SOCKET_COUNT.toString());
            // A missing count means unlimited. Otherwise the value's text must parse as a long,
            // for example "4" becomes 4L for the message. Any other text raises a
            // NumberFormatException, which is wrapped below.
            allocationShared = count == null ? Lang.get("common.unlimited") :
                Lang.get("c.license.allocation.sockets", Long.valueOf(count.toString()));
            break;
          case VM:
            count = stateInfo.getProperties().get(PROPERTY.VM_COUNT.toString());
            allocationShared = count == null ? Lang.get("common.unlimited") :
                Lang.get("c.license.allocation.vms", Long.valueOf(count.toString()));
            break;
          default:
            allocationShared = Lang.get("c.license.allocation.unknown", limitMode);
        }
        // Only an expiresIn of exactly zero means no expiry. In that case the row ends in an empty
        // string and no expires header is added.
        hasExpiration = stateInfo.getExpiresIn() != 0l;
        // The row always holds five values. With only four headers, printVTable stops at the
        // header count, so the empty fifth cell is not printed.
        lines.add(new String[]{licenseInfo == null ? Lang.get("common.na") : licenseInfo.getClient(),
                         licenseInfo == null ? Lang.get("common.na") : licenseInfo.getSerial(),
                         stateInfo.getType().toString(), allocationShared,
                         hasExpiration ? RenderingUtils.prettyMillisecondsRelated(stateInfo.getExpiresIn()) : ""});
        List<String> headers = CollectionUtils.asModifiableList(new String[]{Lang.get("c.license.owner"), Lang.get("c.license.serial"),
                Lang.get("c.license.type"), Lang.get("c.license.allocation.shared")});
        if (hasExpiration) {
          headers.add(Lang.get("c.license.expires"));
        }
        // HEADER_LEFT sends the request to the label-value printer, which needs no column widths.
        getConsoleService().printTable(
            new PrintTableRequest().setHeaders(headers).setLines(lines).setStyle(PrintTableRequest.STYLE.HEADER_LEFT));

      }
      return CommandResponse.success();
    } catch (Exception e) {
      throw new CommandException(e);
    }
  }


  public LIMIT_MODE getLimitMode(CommandContext context)
      throws CommandException {
    try {
      LicensingManagement service = context.getAdaptorBuilder().build(LicensingManagement.class);
      LicensingStateDto stateInfo = service.getStateSnapshot();
      // A null snapshot is checked here as well as an uninstalled one, so both end in the same
      // message.
      if (stateInfo == null || !stateInfo.isInstalled()) {
        throw new CommandException(Lang.get("c.license.error.cannot.determine"));
      }
      return LIMIT_MODE.valueOf(String.valueOf(stateInfo.getProperties().get(PROPERTY.TARGET_LIMIT_MODE.toString())));
    } catch (Throwable t) {
      throw new CommandException(t);
    }
  }

}
