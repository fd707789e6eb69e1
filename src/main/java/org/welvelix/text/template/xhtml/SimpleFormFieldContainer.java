package org.welvelix.text.template.xhtml;

/**
 * The fields of a form, one row each: its label and its input.
 */
public class SimpleFormFieldContainer extends Element {

  public SimpleFormFieldContainer() {
    super("table", null) ;
  }

  public Element add(String label, Element input) {
    return add(new Row().add(new Cell(label)).add(new Cell().add(input))) ;
  }
}
