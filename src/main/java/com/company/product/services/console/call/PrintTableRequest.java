/*
 * Describes a table to print: header texts, rows as string arrays, optional column widths and a
 * layout style. Each setter returns this, so a request is built in one chained expression and
 * handed to ConsoleService.printTable.
 */
package com.company.product.services.console.call;

import java.util.List;

public class PrintTableRequest {

  public enum STYLE { HEADER_TOP, HEADER_LEFT }

  private List<String> headers;
  /**
   * One array per row, its cells in header order.
   */
  private List<String[]> lines;
  // Column widths, needed by HEADER_TOP only.
  private List<Integer> widths;
  private STYLE style;

  public List<String> getHeaders() {
    return headers;
  }

  public PrintTableRequest setHeaders(List<String> headers) {
    this.headers = headers;
    return this;
  }

  public List<String[]> getLines() {
    return lines;
  }

  public PrintTableRequest setLines(List<String[]> lines) {
    this.lines = lines;
    return this;
  }

  public List<Integer> getWidths() {
    return widths;
  }

  public PrintTableRequest setWidths(List<Integer> widths) {
    this.widths = widths;
    return this;
  }

  public STYLE getStyle() {
    return style;
  }

  public PrintTableRequest setStyle(STYLE style) {
    this.style = style;
    return this;
  }
}
