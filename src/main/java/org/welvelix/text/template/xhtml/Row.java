package org.welvelix.text.template.xhtml;

/**
 * A row of cells.
 */
public class Row extends Element {

  public Row() {
    super("tr", null) ;
  }
}
