package org.welvelix.text.template.xhtml;

/**
 * A cell of a row: its text, or the elements added to it.
 */
public class Cell extends Element {

  public Cell() {
    this(null) ;
  }

  public Cell(String text) {
    super("td", text) ;
  }
}
