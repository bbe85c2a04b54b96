package com.company.product.services.command.commands;

import com.company.product.api.services.login.LoginManagement;
import com.company.product.direct.client.exception.RpcException;
import com.company.product.services.command.base.AbstractExtDirectCommand;
import com.company.product.services.command.base.CommandContext;
import com.company.product.services.command.base.CommandException;
import com.company.product.services.command.base.CommandResponse;

import org.apache.commons.cli.CommandLine;

public class LoginCommand extends AbstractExtDirectCommand {

  /**
   * Succeeds with the logged tenant id as result object. A refusal from the server is printed and
   * returned as NOT_LOGGED; other errors, such as no server listening, are thrown.
   */
  @Override
  public CommandResponse run(CommandContext context) throws CommandException {
    CommandLine line = context.getLine();
    try {
      LoginManagement service = context.getAdaptorBuilder().build(LoginManagement.class);
      return CommandResponse.success(service.login(line.getOptionValue("username"), line.getOptionValue("password")));
    } catch (RpcException e) {
      getConsoleService().printLine(e.getMessage());
      return CommandResponse.fail(CommandResponse.RESULT.NOT_LOGGED);
    } catch (Exception e) {
      throw new CommandException(e);
    }
  }
}
