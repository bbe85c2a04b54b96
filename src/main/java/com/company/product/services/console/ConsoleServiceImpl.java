/*
 * Writes single lines and tables to standard output. The request style picks one of two table
 * layouts: HEADER_TOP prints a header row followed by one fixed-width row per line, and any other
 * style prints each line as label-value pairs.
 */
package com.company.product.services.console;

import com.company.product.services.console.call.PrintTableRequest;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

public class ConsoleServiceImpl implements ConsoleService {

  @Override
  public void printTable(PrintTableRequest request) {
    if (PrintTableRequest.STYLE.HEADER_TOP.equals(request.getStyle())) {
      printHTable(request);
    } else {
      printVTable(request);
    }
  }

  @Override
  public ConsoleService printLine(String line) {
    System.out.println(line);
    return this;
  }

  private void printVTable(PrintTableRequest request) {
    List<String> headers = request.getHeaders();
    List<String[]> lines = request.getLines();

    int maxHeaderWidth = 0;
    for (String header : headers) {
      if (header.length() > maxHeaderWidth) {
        maxHeaderWidth = header.length();
      }
    }
    // Labels are padded and cut to one more than the longest header. For example, a longest header
    // of 7 characters gives the pattern " %-8.8s: ".
    String format = MessageFormat.format(" %-{0}.{0}s: ", (maxHeaderWidth + 1));

    for (Iterator<String[]> iterator = lines.iterator(); iterator.hasNext(); ) {
      String[] line = iterator.next();
      // A line with more values than headers has its extra values dropped.
      for (int i = 0; i < line.length && i < headers.size(); i++) {
        String value = line[i];
        System.out.println(String.format(format, headers.get(i)) + value);
      }
      // The separator goes only between records, never after the last one.
      if (iterator.hasNext()) {
        System.out.println("########################################");
      }
    }
  }

  private void printHTable(PrintTableRequest request) {
    List<String> headers = request.getHeaders();
    List<String[]> lines = request.getLines();
    String format = "";
    List<Integer> widths = request.getWidths();

    for (int i = 0; i < widths.size(); i++) {
      Integer width = widths.get(i);
      // Each column is padded and truncated to its width, and columns are joined by " | " with no
      // separator after the last. A line with fewer values than widths makes format throw.
      format += MessageFormat.format(i == widths.size() - 1 ? "%-{0}.{0}s" : "%-{0}.{0}s | ", width);
    }

    System.out.format(format, headers.toArray()).println();
    for (String[] line : lines) {
      System.out.format(format, (Object[]) line).println();
    }
  }

}
