package org.welvelix.text.template.xhtml;

/**
 * A grid: a table of rows.
 */
public class GridLayout extends Element {

  public GridLayout() {
    super("table", null) ;
  }
}
