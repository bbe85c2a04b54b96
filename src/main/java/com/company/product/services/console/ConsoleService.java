/*
 * Output for commands: whole tables from a request, and single chainable lines.
 */
package com.company.product.services.console;

import com.company.product.services.console.call.PrintTableRequest;

public interface ConsoleService {

  void printTable(PrintTableRequest request);

  ConsoleService printLine(String line);
}
